package com.zenvitor.photovideoeditorwithsong;

import androidx.appcompat.app.AppCompatActivity;

public class LVI_TrimmerActivity extends AppCompatActivity {
}
