// Stand-in for the scalable video view library's scale types: not served here.
// NONE leaves the video stretched over the view, as a TextureView draws it; CENTER_CROP keeps
// the video's aspect ratio and fills the view, cropping the overflow evenly.
package com.yqritc.scalablevideoview;

public enum ScalableType {
    NONE, CENTER_CROP
}
