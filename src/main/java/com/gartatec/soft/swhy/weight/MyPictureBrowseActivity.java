package com.gartatec.soft.swhy.weight;

import com.facebook.fresco.helper.photoview.PictureBrowseActivity;

/**
 * 功能：全屏浏览图片，intent 传 photoData（PhotoInfo 列表）、position、isAnimation
 */
public class MyPictureBrowseActivity extends PictureBrowseActivity {
}
