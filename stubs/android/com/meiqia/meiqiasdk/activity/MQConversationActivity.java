// Stand-in for the Meiqia chat SDK (an outside service): not the real SDK; written from the app's calls.
// The conversation screen only says that the chat is not available here.
package com.meiqia.meiqiasdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meiqia.meiqiasdk.util.MQConfig;

/**
 * Shows only a title bar and a fixed notice with the customized id; the client info extra is never
 * read and no conversation is loaded, unlike the Meiqia SDK's screen.
 */
public class MQConversationActivity extends Activity {
    public static final String CLIENT_INFO = "clientInfo";
    public static final String CUSTOMIZED_ID = "customizedId";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout titleBar = new LinearLayout(this);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        titleBar.setPadding(pad, pad, pad, pad);
        if (MQConfig.ui.titleBackgroundResId != 0) {
            titleBar.setBackgroundResource(MQConfig.ui.titleBackgroundResId);
        }
        ImageView back = new ImageView(this);
        if (MQConfig.ui.backArrowIconResId != 0) {
            back.setImageResource(MQConfig.ui.backArrowIconResId);
        }
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.addView(back);
        TextView title = new TextView(this);
        title.setText("在线客服");
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setPadding(pad, 0, 0, 0);
        titleBar.addView(title);
        root.addView(titleBar);

        TextView message = new TextView(this);
        message.setPadding(pad, pad, pad, pad);
        String customizedId = getIntent().getStringExtra(CUSTOMIZED_ID);
        message.setText("客服聊天在离线状态下不可用\n" + (customizedId == null ? "" : customizedId));
        root.addView(message);
        setContentView(root);
    }
}
