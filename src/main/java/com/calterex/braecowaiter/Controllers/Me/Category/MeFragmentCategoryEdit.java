/*
 * Screen for creating a category or editing an existing one, chosen by the int extra "id" (absent
 * or -1 means new). It keeps two CategoryInEdit snapshots: oldCategory, taken on opening, and
 * nowCategory, which the picture picker and name dialog change. Leaving compares the two to decide
 * whether to offer saving. Saving first adds or updates the category through an async task, and
 * uploads the picked file only when the picture string differs from the old one. A success dialog
 * then writes the result into the application's category list and returns flags to the caller. A
 * failure reported by any task opens a retry dialog that runs save() from the start.
 */
package com.calterex.braecowaiter.Controllers.Me.Category;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calterex.braecowaiter.CalterexWaiterApplication;
import com.calterex.braecowaiter.CalterexWaiterData;
import com.calterex.braecowaiter.CalterexWaiterUtils;
import com.calterex.braecowaiter.Enums.SetPictureType;
import com.calterex.braecowaiter.Interfaces.OnSetCategoryAddAsyncTaskListener;
import com.calterex.braecowaiter.Interfaces.OnSetCategoryUpdateAsyncTaskListener;
import com.calterex.braecowaiter.Interfaces.OnSetPictureAsyncTaskListener;
import com.calterex.braecowaiter.Model.CalterexAppCompatActivity;
import com.calterex.braecowaiter.Model.Category;
import com.calterex.braecowaiter.Model.CategoryInEdit;
import com.calterex.braecowaiter.R;
import com.calterex.braecowaiter.Tasks.SetCategoryAddAsyncTask;
import com.calterex.braecowaiter.Tasks.SetCategoryUpdateAsyncTask;
import com.calterex.braecowaiter.Tasks.SetPictureAsyncTask;
import com.calterex.braecowaiter.UIs.Dialog.InputDialog;
import com.calterex.braecowaiter.UIs.Dialog.LoadingDialog;
import com.calterex.braecowaiter.UIs.Dialog.MessageDialog;
import com.calterex.braecowaiter.UIs.Dialog.RetryDialog;
import com.calterex.braecowaiter.UIs.Dialog.TwoChoiceCloseDialog;
import com.calterex.braecowaiter.UIs.TitleLayout;
import com.github.siyamed.shapeimageview.mask.PorterImageView;
import com.squareup.picasso.Picasso;

import java.io.File;

import me.iwf.photopicker.utils.PhotoPickerIntent;

/**
 * 分类管理页面中“添加品类”或者“编辑品类”页面：
 *
 */
public class MeFragmentCategoryEdit extends CalterexAppCompatActivity
        implements TitleLayout.OnTitleActionListener, View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_fragment_category_edit);

        title = (TitleLayout) findView(R.id.title_layout);
        title.setOnTitleActionListener(this);
        imageLayout = findView(R.id.image_layout);
        imageLayout.setOnClickListener(this);
        nameLayout = findView(R.id.name_layout);
        nameLayout.setOnClickListener(this);
        image = (PorterImageView) findView(R.id.image);
        name = (TextView) findView(R.id.name);

        // The field id keeps this value for the life of the screen, even after a new category
        // receives a server id. successFinal() relies on that to tell an add from an update.
        id = getIntent().getIntExtra("id", -1);
        if (id == -1) {
            title.setTitle("新建品类");
            oldCategory = new CategoryInEdit(-1, null, null);
            nowCategory = new CategoryInEdit(-1, null, null);
        } else {
            title.setTitle("修改品类");
            // Each snapshot gets its own getCategoryInEdit() call, so that end() can measure edits
            // to nowCategory against oldCategory with equals.
            for (Category c : CalterexWaiterApplication.allCategories) {
                if (c.getId() == id) {
                    oldCategory = c.getCategoryInEdit();
                    nowCategory = c.getCategoryInEdit();
                }
            }
            // Loads the stored picture with the same size suffix the list rows use; for a new
            // category nothing is loaded here.
            Picasso.with(mContext)
                    .load(nowCategory.getImage() + SIZE)
                    .placeholder(R.drawable.empty_meal)
                    .error(R.drawable.empty_meal)
                    .resize(CalterexWaiterUtils.dp2px(80), CalterexWaiterUtils.dp2px(80))
                    .into(image);
            name.setText(nowCategory.getName());
        }
    }

    /* OnClick监听器 */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_layout: choosePicture(); break;
            case R.id.name_layout:
                // The dialog starts from getNameFill(). On OK, both the label and nowCategory take
                // the text, and end() later compares against that value.
                new InputDialog(
                        MeFragmentCategoryEdit.this,
                        new InputDialog.OnInputListener() {
                            @Override
                            public void ok(String text) { name.setText(text); nowCategory.setName(text); }
                        },
                        "修改品类名称",
                        "品类名称",
                        nowCategory.getNameFill(),
                        1,
                        14
                ).show();
                break;
            default: break;
        }
    }

    /* title监听器 */
    @Override
    public void clickTitleBack() {
        end();
    }
    @Override
    public void doubleClickTitle() { }
    @Override
    public void clickTitleEdit() { save(); }

    /* 选择照片事件监听 */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for this screen's request, carrying data, is handled;
        // cancelling the picker leaves the picture unchanged.
        if ((resultCode == RESULT_OK) && (requestCode == CHANGE_PHOTO) && (data != null)) {
            // The picker returns a list of paths; with a photo count of 1, only its first entry is
            // used.
            String imageString = data.getStringArrayListExtra("SELECTED_PHOTOS").get(0);
            final File imgFile = new File(imageString);
            if (imgFile.exists()) {
                Picasso.with(mContext)
                        .load(imgFile)
                        .placeholder(R.drawable.empty_meal)
                        .error(R.drawable.empty_meal)
                        .resize(CalterexWaiterUtils.dp2px(80), CalterexWaiterUtils.dp2px(80))
                        .into(image);
                // nowCategory now holds a local file path rather than a stored URL. The string
                // comparison in the save callbacks therefore sees a change and uploads the file.
                nowCategory.setImage(imageString);
            }
        }
    }

    /* 返回键事件监听 */
    @Override
    public void onBackPressed() {
        end();
    }

    /* 选择照片 */
    private void choosePicture() {
        PhotoPickerIntent intent = new PhotoPickerIntent(mContext);
        // Limits the picker to one photo and offers the camera; the result comes back to
        // onActivityResult under CHANGE_PHOTO.
        intent.setPhotoCount(1);
        intent.setShowCamera(true);
        startActivityForResult(intent, CHANGE_PHOTO);
    }
    /* 结束此页面 */
    private void end() {
        // Any difference in name or picture asks whether to save or discard. Choosing save does
        // not close the screen here; closing happens only from successFinal()'s dialog.
        if (!oldCategory.equals(nowCategory)) {
            new TwoChoiceCloseDialog(
                    mContext,
                    new TwoChoiceCloseDialog.OnTwoChoiceCloseListener() {
                        @Override
                        public void ok() { save(); }
                        @Override
                        public void cancel() { finish(); }
                    },
                    "保存品类",
                    "您已经对品类进行了修改，请问是否保存？",
                    "保存",
                    "不保存"
            ).show();
        } else {
            finish();
        }
    }
    /* 保存（先保存品类信息，图片有改动时再上传图片） */
    private void save() {
        // ableToBeUploaded() returns the label of a blank field, or null. A non-null result stops
        // here with a toast and makes no network call.
        String blank = nowCategory.ableToBeUploaded();
        if (blank != null) {
            CalterexWaiterUtils.showToast(blank + " 尚未填写完成");
        } else {
            // The loading dialog stays up through the category call and any picture upload.
            // Success, failure and sign-out each dismiss it.
            loadingDialog = new LoadingDialog(mContext, null, false, "保存中", "正在保存品类……").showDialog();
            // Chooses add or update by nowCategory's id, which addCategory() replaces once the add
            // succeeds.
            if (nowCategory.getId() == -1) {
                addCategory();
            } else {
                updateCategory();
            }
        }
    }
    /* 调用API接口添加品类 */
    private void addCategory() {
        new SetCategoryAddAsyncTask(new OnSetCategoryAddAsyncTaskListener() {
            @Override
            public void success(int id) {
                newCategoryId = id;
                // A retry after a failed upload then updates this category instead of adding
                // another.
                nowCategory.setId(id);
                // Uploads only when the picture string differs from the one at opening. The upload
                // path uses this callback's id parameter, which shadows the field id and is the
                // new category's id.
                if (CalterexWaiterUtils.isSameString(oldCategory.getImage(), nowCategory.getImage())) {
                    successFinal();
                } else {
                    new SetPictureAsyncTask(new OnSetPictureAsyncTaskListener() {
                        @Override
                        public void success(String url) {
                            // The hosted URL replaces the local path, so the category saved in
                            // successFinal() points at the uploaded picture.
                            nowCategory.setImage(url);
                            successFinal();
                        }
                        @Override
                        public void progress(int progress) {
                            // Upload progress drives the loading dialog, guarded in case it is
                            // already gone.
                            if (loadingDialog != null) {
                                loadingDialog.setProgress(progress);
                            }
                        }
                        @Override
                        public void fail(String message) { MeFragmentCategoryEdit.this.fail(message); }
                        @Override
                        public void signOut() {
                            if (loadingDialog != null) loadingDialog.dismiss();
                            if (mContext != null) CalterexWaiterUtils.forceToLoginFor401(mContext);
                        }
                    }, 1 + SetPictureAsyncTask.getTask(SetPictureType.CATEGORY_PICTURE),
                            SetPictureType.CATEGORY_PICTURE,
                            CalterexWaiterData.CALTEREX_PREFIX + "/pic/upload/token/category/" + id,
                            nowCategory.getImage()
                    ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
            @Override
            public void fail(String message) { MeFragmentCategoryEdit.this.fail(message); }
            @Override
            public void signOut() {
                if (loadingDialog != null) loadingDialog.dismiss();
                if (mContext != null) CalterexWaiterUtils.forceToLoginFor401(mContext);
            }
        }, nowCategory.getName()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    /*  调用API接口更新品类 */
    private void updateCategory() {
        new SetCategoryUpdateAsyncTask(new OnSetCategoryUpdateAsyncTaskListener() {
            @Override
            public void success(int id) {
                // Uses the same picture rule as addCategory(). Here id is the value the update
                // task reports, not the field, and it names the category in the upload path.
                if (CalterexWaiterUtils.isSameString(oldCategory.getImage(), nowCategory.getImage())) {
                    successFinal();
                } else {
                    new SetPictureAsyncTask(new OnSetPictureAsyncTaskListener() {
                        @Override
                        public void success(String url) {
                            nowCategory.setImage(url);
                            successFinal();
                        }
                        @Override
                        public void progress(int progress) {
                            if (loadingDialog != null) {
                                loadingDialog.setProgress(progress);
                            }
                        }
                        @Override
                        public void fail(String message) { MeFragmentCategoryEdit.this.fail(message); }
                        @Override
                        public void signOut() {
                            if (loadingDialog != null) loadingDialog.dismiss();
                            if (mContext != null) CalterexWaiterUtils.forceToLoginFor401(mContext);
                        }
                    }, 1 + SetPictureAsyncTask.getTask(SetPictureType.CATEGORY_PICTURE),
                            SetPictureType.CATEGORY_PICTURE,
                            CalterexWaiterData.CALTEREX_PREFIX + "/pic/upload/token/category/" + id,
                            nowCategory.getImage()
                    ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
            @Override
            public void fail(String message) { MeFragmentCategoryEdit.this.fail(message); }
            @Override
            public void signOut() {
                if (loadingDialog != null) loadingDialog.dismiss();
                if (mContext != null) CalterexWaiterUtils.forceToLoginFor401(mContext);
            }
        }, nowCategory.getId(), nowCategory.getName()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    /* 保存品类失败，显示重试/取消对话框 */
    private void fail(String message) {
        // Dismisses the loading dialog first. Retry starts save() over, so validation runs again,
        // and a picture still holding a local path is uploaded again.
        if (loadingDialog != null) loadingDialog.dismiss();
        new RetryDialog(
                mContext,
                new RetryDialog.OnRetryListener() {
                    @Override
                    public void retry() { save(); }
                    @Override
                    public void cancel() { }
                },
                "保存失败",
                message,
                "重试",
                "取消"
        ).show();
    }
    /* 保存品类成功，退出本页面 */
    private void successFinal() {
        if (loadingDialog != null) loadingDialog.dismiss();
        new MessageDialog(
                mContext,
                new MessageDialog.OnOkListener() {
                    @Override
                    public void ok() {
                        Intent intent = new Intent();
                        // Tests the field id, which is still -1 for a new category. An update
                        // writes nowCategory back through update(); an add registers a new
                        // Category with the application.
                        if (id != -1) {
                            nowCategory.update();
                            intent.putExtra("update_category", true);
                        } else {
                            nowCategory.setId(newCategoryId);
                            CalterexWaiterApplication.addCategory(nowCategory.getCategory());
                            intent.putExtra("add_category", true);
                        }
                        // The caller learns the outcome from the add_category or update_category
                        // extra. The result code is RESULT_CANCELED, so the caller must read the
                        // extras rather than test for RESULT_OK.
                        setResult(RESULT_CANCELED, intent);
                        finish();
                    }
                },
                "保存成功",
                "品类 " + nowCategory.getName() + " 保存成功",
                "确认"
        ).show();
    }

    /* 图片显示的size */
    private static final String SIZE = "?imageView2/1/w/" + CalterexWaiterUtils.dp2px(80) + "/h/" + CalterexWaiterUtils.dp2px(80);
    /* 常量 */
    private static final int CHANGE_PHOTO = 1;

    private TitleLayout title;
    private View imageLayout, nameLayout;
    private PorterImageView image;
    private TextView name;
    /* 进入页面时的品类信息和当前编辑中的品类信息 */
    private CategoryInEdit oldCategory, nowCategory;
    /**
     * id is the extra passed in and is never reassigned after onCreate; newCategoryId holds the id
     * returned by a successful add.
     */
    private int id = -1, newCategoryId;
    private LoadingDialog loadingDialog;
}
