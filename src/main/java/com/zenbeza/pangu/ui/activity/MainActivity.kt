/*
 * Hosts the app's five main tabs as fragments that share one container and are switched by showing
 * one and hiding the rest. The selected position is kept in index, which comes from the start
 * extra, the saved state or a new intent, and follows every tab selection. A recreated activity
 * reuses the five fragments from the fragment manager by tag instead of adding new ones. When no
 * "provinceBean" preference is stored yet, a Handler message starts a background thread that
 * parses city.json and saves the result as JSON in preferences. The thread reports back to the
 * same Handler with a success or failure message.
 */
package com.zenbeza.pangu.ui.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.google.gson.Gson
import com.gyf.barlibrary.ImmersionBar
import com.zenbeza.pangu.R
import com.zenbeza.pangu.retrofit.model.JsonBean
import com.zenbeza.pangu.ui.base.BaseActivity
import com.zenbeza.pangu.ui.fragment.CustomerFragment
import com.zenbeza.pangu.ui.fragment.DataFragment
import com.zenbeza.pangu.ui.fragment.MyFragment
import com.zenbeza.pangu.ui.fragment.OrderFragment
import com.zenbeza.pangu.ui.fragment.WarningFragment
import com.zenbeza.pangu.ui.service.VersionService
import com.zenbeza.pangu.utils.ActivityPageManager
import com.zenbeza.pangu.utils.GetJsonDataUtil
import com.zenbeza.pangu.utils.PreferencesManager
import kotlinx.android.synthetic.main.activity_main.*
import org.json.JSONArray

class MainActivity : BaseActivity() {
    /**
     * Tab position from 0 to 4; it is written back to the saved state so the last picked tab
     * survives recreation.
     */
    private var index = 0
    /**
     * Kept in tab order, so list position i is the fragment for tab i.
     */
    val mFragments: ArrayList<Fragment> = ArrayList<Fragment>()
    /**
     * The tab index (the start extra, or the restored one) is read before super.onCreate, so it is
     * already set if the base class runs initData from there.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        index = intent.getIntExtra("index", 0)
        if (null != savedInstanceState) {
            index = savedInstanceState.getInt("index", 0)
        }
        super.onCreate(savedInstanceState)
    }

    override fun getContentLayout(): Int {
        return R.layout.activity_main
    }

    /**
     * Runs when an intent reaches the existing instance. setIntent makes later getIntent calls
     * return it, and a missing extra selects tab 0.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        index = intent.getIntExtra("index", 0)
        // getTabAt gives null for a position outside 0 to 4, and then nothing is selected.
        val tab = tabs.getTabAt(index)
        tab?.select()
    }

    override fun initData() {
        ImmersionBar.with(this)
            .statusBarDarkFont(true)
            .fitsSystemWindows(true)
            .statusBarColor(R.color.white)
            .init()
        ActivityPageManager.get().finishOrtherActivity(MainActivity::class.java)
        startService(
            Intent(
                this,
                VersionService::class.java
            )
        )
        /**
         * 添加tab目录
         */
        tabs.addTab(tabs.newTab()) //添加tab选项卡默认第一个选中
        //设置图标和文字
        var tab = tabs.getTabAt(0);
        tab?.customView = getTabView("预警", R.drawable.tab_0);
        tabs.addTab(tabs.newTab());
        tab = tabs.getTabAt(1);
        tab?.customView = getTabView("订单", R.drawable.tab_1);
        tabs.addTab(tabs.newTab())
        tab = tabs.getTabAt(2);
        tab?.customView = getTabView("数据", R.drawable.tab_2);
        tabs.addTab(tabs.newTab())
        tab = tabs.getTabAt(3);
        tab?.customView = getTabView("客服", R.drawable.tab_3);
        tabs.addTab(tabs.newTab())
        tab = tabs.getTabAt(4);
        tab?.customView = getTabView("我的", R.drawable.tab_4);
        // The listener is set before the fragments exist. The size check skips any selection that
        // arrives while the list is still short.
        tabs.setOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // tab.getPositon()可以得到当前tab的位置。
                val position = tab!!.position
                index = position
                if (mFragments.size > position) {
                    // Shows the chosen fragment and hides the other four in one transaction.
                    // commitAllowingStateLoss lets it commit even after the state has been saved.
                    val transaction = supportFragmentManager.beginTransaction()
                    for (i in 0 until mFragments.size) {
                        if (i == position) {
                            transaction.show(mFragments.get(i))
                        } else {
                            transaction.hide(mFragments.get(i))
                        }
                    }
                    transaction.commitAllowingStateLoss()
                }

            }

            override fun onTabUnselected(p0: TabLayout.Tab?) {
            }

            override fun onTabReselected(p0: TabLayout.Tab?) {
            }
        })
        // 初始化 fragment
        // A recreated activity (rotation, process restore) gets the five back from the fragment
        // manager, with their shown or hidden state, and reuses them.
        val restored = (0..4).mapNotNull { supportFragmentManager.findFragmentByTag("tab$it") }
        // Reuse happens only when all five tags are found; otherwise five new fragments are added
        // under "tab0" to "tab4" with only the first shown.
        if (restored.size == 5) {
            mFragments.addAll(restored)
        } else {
            mFragments.add(WarningFragment.newInstance())
            mFragments.add(OrderFragment.newInstance())
            mFragments.add(DataFragment.newInstance())
            mFragments.add(CustomerFragment.newInstance())
            mFragments.add(MyFragment.newInstance())
            supportFragmentManager.beginTransaction()
                .add(R.id.flFragment, mFragments[0], "tab0")
                .add(R.id.flFragment, mFragments[1], "tab1")
                .add(R.id.flFragment, mFragments[2], "tab2")
                .add(R.id.flFragment, mFragments[3], "tab3")
                .add(R.id.flFragment, mFragments[4], "tab4")
                .show(mFragments[0]).hide(mFragments[1]).hide(mFragments[2]).hide(mFragments[3])
                .hide(mFragments[4]).commitAllowingStateLoss()
        }
        // For index 0 the first tab is already selected by the first addTab, so this only
        // reselects it and onTabSelected does not run. Fragment 0 is then visible from the add
        // transaction or from its restored state.
        tabs.getTabAt(index)?.select()

        // A missing value and an empty string both count as empty here, so the city data loads on
        // any start until it has been saved.
        if (TextUtils.isEmpty(PreferencesManager.getInstance(this).get("provinceBean") as String?)) {
            mHandler.sendEmptyMessage(MSG_LOAD_DATA)
        }

    }

    /**
     * Non-null once the loader has started, so repeated load messages on this instance start no
     * second thread.
     */
    var thread: Thread? = null
    val MSG_LOAD_DATA = 0x0001
    val MSG_LOAD_SUCCESS = 0x0002
    private val MSG_LOAD_FAILED = 0x0003
    /**
     * Set only by the success message; nothing in this class reads it.
     */
    var isLoaded = false

    /**
     * Created on the main thread, so messages sent from the loader thread are handled on the main
     * thread. MSG_LOAD_FAILED has no branch here and is ignored.
     */
    @SuppressLint("HandlerLeak")
    private val mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                MSG_LOAD_DATA -> {
                    if (thread == null) {
                        thread = Thread(object : Runnable {
                            override fun run() {
                                initJsonData()
                            }
                        })
                        thread?.start()
                    }
                }
                MSG_LOAD_SUCCESS -> {
                    isLoaded = true
                }
            }
        }
    }

    /**
     * Runs on the loader thread. Parse errors are caught inside parseData, so they do not stop the
     * save or the success message.
     */
    fun initJsonData() {
        val jsonFileName = "city.json"
        val jsonData = GetJsonDataUtil().getJson(
            this,
            jsonFileName
        )
        val jsonBean = parseData(jsonData) //用Gson 转成实体
        PreferencesManager.getInstance(this).put("provinceBean", JSON.toJSONString(jsonBean))
        mHandler.sendEmptyMessage(MSG_LOAD_SUCCESS)
    }

    /**
     * Converts each element of the top-level JSON array with Gson. On any exception the list keeps
     * the entries already converted (an error at element 2 of 3 leaves 2) and MSG_LOAD_FAILED is
     * sent.
     */
    private fun parseData(result: String): List<JsonBean> { //Gson 解析
        val detail: MutableList<JsonBean> = ArrayList()
        try {
            var data = JSONArray(result)

            var gson = Gson()
            for (i in 0 until data.length()) {
                val entity = gson.fromJson(data.optJSONObject(i).toString(), JsonBean::class.java)
                detail.add(entity)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            mHandler.sendEmptyMessage(MSG_LOAD_FAILED)
        }
        return detail
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // index follows the selected tab, so the tab picked last is restored.
        outState.putInt("index", index)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops any queued load or success messages so none are handled after destroy.
        mHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Builds the custom tab view from tab_main with the given text and icon. It is inflated
     * without a parent, so layout params on the root of tab_main are not applied.
     */
    private fun getTabView(title: String, imageSrc: Int): View {
        var view = LayoutInflater.from(applicationContext).inflate(R.layout.tab_main, null)
        (view.findViewById(R.id.title_txt) as TextView).setText(title)
        val im: ImageView = view.findViewById(R.id.image)
        im.setImageResource(imageSrc)
        return view
    }

    companion object {
        /**
         * CLEAR_TOP removes activities above an existing MainActivity in the task, and the extra
         * picks the tab (0 by default).
         */
        fun start(context: Context, index: Int = 0) {
            val starter = Intent(context, MainActivity::class.java)
            starter.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            starter.putExtra("index", index)
            context.startActivity(starter)
        }
    }
}
