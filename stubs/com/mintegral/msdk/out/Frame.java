// Stand-in for the old Mintegral SDK (com.mintegral.msdk, not served): a frame of native ads.
package com.mintegral.msdk.out;

/** A group of native campaigns (the frames load mode); the stand-in never delivers one. */
public class Frame {
}
