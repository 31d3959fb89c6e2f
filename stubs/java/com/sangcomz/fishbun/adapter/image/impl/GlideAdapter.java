// Stand-in written for this project, replacing the library FishBun (com.sangcomz.fishbun),
// with only the members the app calls.
package com.sangcomz.fishbun.adapter.image.impl;

/** The image adapter the picker builder takes; the stand-in picker decodes its own thumbnails. */
public class GlideAdapter {
}
