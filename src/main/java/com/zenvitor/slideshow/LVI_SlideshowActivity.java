package com.zenvitor.slideshow;

import androidx.appcompat.app.AppCompatActivity;

public class LVI_SlideshowActivity extends AppCompatActivity {
}
