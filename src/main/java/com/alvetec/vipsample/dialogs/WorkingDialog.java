/*
 * A ProgressDialog whose title and message are applied only when non-null, with the given progress
 * style always set.
 */
package com.alvetec.vipsample.dialogs;

import android.app.ProgressDialog;
import android.content.Context;

public class WorkingDialog extends ProgressDialog {
   public WorkingDialog( Context context, String strTitle, String strMessage, int nStyle ) {
      super( context );
      if ( strTitle != null )
         setTitle( strTitle );
      if ( strMessage != null )
         setMessage( strMessage );
      setProgressStyle( nStyle );
   }
}
