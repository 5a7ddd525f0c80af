/*
 * Instruction screen shown before a capture: it picks the front or back picture and text from one
 * boolean extra, and closes with an OK result when the button is tapped.
 */
package com.belmeza.alvetec.camera.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdetor.mobile.R;

/**
 * Shows how to lay the check's side (extra com.alvetec.deposit.isFront) in the frame, and returns
 * to the camera when OK is tapped.
 */
public class CameraInstructionActivity extends Activity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_instruction);

        // A missing extra counts as the front, so a caller that passes nothing sees the front's
        // instruction.
        boolean isFront = getIntent().getBooleanExtra("com.alvetec.deposit.isFront",true);
        ((ImageView) findViewById(R.id.imageInstruction)).setImageResource(isFront ? R.drawable.ckalignfront : R.drawable.ckalignback);
        ((TextView) findViewById(R.id.textInstruction)).setText(isFront ? R.string.camera_instruction_front : R.string.camera_instruction_back);
        findViewById(R.id.buttonInstructionOk).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The caller learns that the user confirmed through RESULT_OK; leaving with Back
                // instead finishes with Activity's default RESULT_CANCELED.
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
