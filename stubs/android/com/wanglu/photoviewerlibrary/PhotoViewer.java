// Stand-in for PhotoViewer (not served): not the real library; written from the app's calls.
// Shows the picture at the current page full screen in a Dialog; a tap closes it.
package com.wanglu.photoviewerlibrary;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.List;

public class PhotoViewer {
    public interface ShowImageViewInterface {
        void show(ImageView iv, String url);
    }

    private List<String> data;
    /**
     * Stored but never read in this stub, so nothing animates from the thumbnails; the library
     * uses this container for its open and close animation.
     */
    private View imgContainer;
    private int currentPage;
    private ShowImageViewInterface showImageViewInterface;

    public static PhotoViewer setData(List<String> data) {
        PhotoViewer viewer = new PhotoViewer();
        viewer.data = data;
        return viewer;
    }

    /** The view holding the thumbnails. */
    public PhotoViewer setImgContainer(View container) {
        this.imgContainer = container;
        return this;
    }

    public PhotoViewer setCurrentPage(int page) {
        this.currentPage = page;
        return this;
    }

    public PhotoViewer setShowImageViewInterface(ShowImageViewInterface showImageViewInterface) {
        this.showImageViewInterface = showImageViewInterface;
        return this;
    }

    public void start(Activity activity) {
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ImageView imageView = new ImageView(activity);
        imageView.setBackgroundColor(Color.BLACK);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(imageView);
        // Only the picture at currentPage is shown, with no swiping to the list's other pictures
        // or pinch zoom, both of which the library offers.
        String url = data.get(currentPage);
        if (showImageViewInterface != null) {
            showImageViewInterface.show(imageView, url);
        } else {
            Glide.with(activity).load(url).into(imageView);
        }
        dialog.show();
    }
}
