// Stand-in for the EZXing scanner view (the camera is a device): not the real library; written from the app's calls.
package com.ccx.ezxing.listener;

import com.ccx.ezxing.decode.DecodeType;

public interface ParsingCompleteListener {
    /** text: the decoded content; handingTime: how long decoding took, in ms. */
    void onComplete(String text, String handingTime, DecodeType type);
}
