// Stand-in for the EZXing scanner view (the camera is a device): not the real library; written from the app's calls.
package com.ccx.ezxing.decode;

public enum DecodeType {
    QR_CODE, BAR_CODE
}
