// Stand-in for Luban (not served): not the real library; written from the app's calls.
package top.zibin.luban;

public interface OnRenameListener {
    /** Returns the file name for the compressed copy of filePath. */
    String rename(String filePath);
}
