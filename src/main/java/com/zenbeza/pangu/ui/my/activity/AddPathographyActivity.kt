/*
 * Collects a medical-history entry and posts it to DiseaseService.save. The grid adapter's list is
 * the one store of chosen pictures: pick replaces it, and save reads it. save checks the name and
 * compresses the pictures, then hands them to upload, which builds the parts and closes the screen
 * on success. The upload has to wait for compression, so it runs only after the last compressed
 * file has arrived.
 */
package com.zenbeza.pangu.ui.my.activity

import android.content.Context
import android.content.Intent
import android.support.v7.widget.GridLayoutManager
import android.text.TextUtils
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import com.yanzhenjie.album.Action
import com.yanzhenjie.album.Album
import com.yanzhenjie.album.AlbumFile
import com.zenbeza.pangu.R
import com.zenbeza.pangu.retrofit.BaseEntity
import com.zenbeza.pangu.retrofit.BaseObserver
import com.zenbeza.pangu.retrofit.RetrofitFactory
import com.zenbeza.pangu.retrofit.Transformer
import com.zenbeza.pangu.retrofit.api.DiseaseService
import com.zenbeza.pangu.ui.adapter.ImgAdapter
import com.zenbeza.pangu.ui.base.BaseActivity
import kotlinx.android.synthetic.main.activity_add_pathography.*
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener
import java.io.File

/**
 * Adds a medical-history record: name, description and up to 9 pictures, compressed by Luban
 * and uploaded as the multipart parts "name", "content" and one "files" part per picture.
 */
class AddPathographyActivity : BaseActivity() {
    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, AddPathographyActivity::class.java))
        }
    }

    /**
     * Holds the selected AlbumFile entries. pick rewrites this list and save reads the file paths
     * from it.
     */
    private val adapter = ImgAdapter(mutableListOf())

    override fun getContentLayout(): Int = R.layout.activity_add_pathography

    override fun initData() {
        setTitle("添加病史")
        mRvImg.layoutManager = GridLayoutManager(this, 3)
        mRvImg.adapter = adapter
        mTvAddImg.setOnClickListener { pick() }
        mTvBtn.setOnClickListener { save() }
    }

    private fun pick() {
        // checkedList pre-ticks the current pictures, so reopening the picker edits the selection
        // instead of adding to it.
        Album.image(this)
            .multipleChoice()
            .checkedList(ArrayList(adapter.list))
            .selectCount(9)
            .camera(true)
            .columnCount(3)
            .onResult(Action<ArrayList<AlbumFile>> { result ->
                adapter.list.clear()
                // The gallery returns the whole new selection, so the list is cleared first rather
                // than appended to.
                adapter.list.addAll(result)
                adapter.notifyDataSetChanged()
            })
            .start()
    }

    private fun save() {
        val name = mEtName.text.toString().trim()
        // Only the name is required; an empty description is still sent as an empty "content"
        // part.
        if (TextUtils.isEmpty(name)) {
            showToast("请填写病史名称")
            return
        }
        val content = mEtContent.text.toString().trim()
        val files = adapter.list.map { File(it.path) }
        // With no pictures there is nothing to compress, so the upload goes out with only the two
        // text parts.
        if (files.isEmpty()) {
            upload(name, content, files)
            return
        }
        // Luban answers once per picture; the upload starts when every picture is compressed.
        val compressed = ArrayList<File>()
        // Compression runs asynchronously, so name and content are captured now and carried into
        // the callback.
        Luban.with(this).load(files).setRenameListener(FileNameRenamer)
            .setCompressListener(object : OnCompressListener {
                override fun onStart() {}

                override fun onSuccess(file: File) {
                    compressed.add(file)
                    // For example, with 3 pictures upload fires on the third onSuccess, when the
                    // size reaches 3. If any picture hits onError instead, the count stays short
                    // and no upload is started.
                    if (compressed.size == files.size) upload(name, content, compressed)
                }

                override fun onError(e: Throwable) {
                    showToast("图片压缩失败")
                }
            })
            .launch()
    }

    private fun upload(name: String, content: String, files: List<File>) {
        // The text fields are added first as plain form parts.
        val parts = arrayListOf(
            MultipartBody.Part.createFormData("name", name),
            MultipartBody.Part.createFormData("content", content)
        )
        for (file in files) {
            parts.add(MultipartBody.Part.createFormData("files", file.name,
                RequestBody.create(MediaType.parse("image/*"), file)))
        }
        RetrofitFactory.getInstence().create(DiseaseService::class.java).save(parts)
            .compose(Transformer.setThread())
            .bindUntilEvent(this, ActivityEvent.DESTROY)
            .subscribe(object : BaseObserver<String>(this) {
                override fun onSuccees(t: BaseEntity<String>) {
                    showToast("添加成功")
                    // The screen closes only after the server accepts the record; on failure the
                    // form stays filled in.
                    finish()
                }

                override fun onFailure(error: String) {
                    showToast(error)
                }
            })
    }
}
