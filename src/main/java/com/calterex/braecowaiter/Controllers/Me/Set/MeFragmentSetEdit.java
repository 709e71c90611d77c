/*
 * Edits one set meal, either a new one or an existing menu meal picked by the "id" extra, and
 * saves it to the server. Two SetInEdit snapshots are held: oldSet as loaded and nowSet, which
 * each row's dialog changes while the matching TextView is redrawn. Comparing the two with equals
 * decides whether leaving asks to save and whether saving sends anything. Saving first checks for
 * unfilled fields and shows a loading dialog, then chains async tasks: for a new set the picture
 * upload, when the image changed, runs before the add; for an existing set the update runs before
 * the picture upload. Every chain ends in success, fail or signOut, and each of these dismisses
 * the loading dialog.
 */
package com.calterex.braecowaiter.Controllers.Me.Set;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calterex.braecowaiter.CalterexWaiterApplication;
import com.calterex.braecowaiter.CalterexWaiterData;
import com.calterex.braecowaiter.CalterexWaiterUtils;
import com.calterex.braecowaiter.Enums.DCType;
import com.calterex.braecowaiter.Enums.MealType;
import com.calterex.braecowaiter.Enums.SetPictureType;
import com.calterex.braecowaiter.Interfaces.OnSetDishAddAsyncTaskListener;
import com.calterex.braecowaiter.Interfaces.OnSetDishUpdateAsyncTaskListener;
import com.calterex.braecowaiter.Interfaces.OnSetPictureAsyncTaskListener;
import com.calterex.braecowaiter.Model.CalterexAppCompatActivity;
import com.calterex.braecowaiter.Model.ComboSelector;
import com.calterex.braecowaiter.Model.Meal;
import com.calterex.braecowaiter.Model.Menu;
import com.calterex.braecowaiter.Model.SetInEdit;
import com.calterex.braecowaiter.R;
import com.calterex.braecowaiter.Tasks.SetDishAddAsyncTask;
import com.calterex.braecowaiter.Tasks.SetDishUpdateAsyncTask;
import com.calterex.braecowaiter.Tasks.SetPictureAsyncTask;
import com.calterex.braecowaiter.UIs.Dialog.InputDetailDialog;
import com.calterex.braecowaiter.UIs.Dialog.InputDialog;
import com.calterex.braecowaiter.UIs.Dialog.InputDiscountDialog;
import com.calterex.braecowaiter.UIs.Dialog.InputLimitDialog;
import com.calterex.braecowaiter.UIs.Dialog.InputPriceDialog;
import com.calterex.braecowaiter.UIs.Dialog.InputSaleDialog;
import com.calterex.braecowaiter.UIs.Dialog.LoadingDialog;
import com.calterex.braecowaiter.UIs.Dialog.MessageDialog;
import com.calterex.braecowaiter.UIs.Dialog.RetryDialog;
import com.calterex.braecowaiter.UIs.Dialog.SelectCategoryDialog;
import com.calterex.braecowaiter.UIs.Dialog.SelectDcDialog;
import com.calterex.braecowaiter.UIs.Dialog.SelectSetTypeDialog;
import com.calterex.braecowaiter.UIs.Dialog.TwoChoiceCloseDialog;
import com.calterex.braecowaiter.UIs.TitleLayout;
import com.github.siyamed.shapeimageview.mask.PorterImageView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import me.iwf.photopicker.utils.PhotoPickerIntent;

/**
 * Receives both the title bar actions and the clicks of every editable row, and routes each row to
 * its own dialog or child screen.
 */
public class MeFragmentSetEdit extends CalterexAppCompatActivity implements TitleLayout.OnTitleActionListener, View.OnClickListener {

    /**
     * Request code for the photo picker; onActivityResult pairs it with RESULT_OK.
     */
    private static final int CHANGE_PHOTO = 1;
    /**
     * Request code for the combo screen, which must also finish with this same value as its result
     * code for the combos to be read back.
     */
    private static final int SELECT_COMBO = 2;

    /**
     * Suffix appended to the stored image address when loading the picture, carrying 80dp
     * converted to pixels for both width and height.
     */
    private final static String SIZE = "?imageView2/1/w/" + CalterexWaiterUtils.dp2px(80) + "/h/" + CalterexWaiterUtils.dp2px(80);

    private TitleLayout title;

    /**
     * Stays -1 when no "id" extra was passed, which marks a brand-new set.
     */
    private int mealId = -1;
    
    private ScrollView scrollView;

    private PorterImageView image;
    private TextView cname, ename, set, price, lowest;
    private TextView category, group;
    private TextView tag, detail;
    private TextView dc;

    /**
     * oldSet is the baseline and is not changed by any code here; nowSet collects every edit, so
     * oldSet.equals(nowSet) means nothing has been changed.
     */
    private SetInEdit oldSet, nowSet;

    /**
     * Created only in save, so each callback checks it for null before updating or dismissing it.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_fragment_set_edit);
        title = (TitleLayout) findView(R.id.title_layout);
        title.setOnTitleActionListener(this);

        scrollView = (ScrollView) findView(R.id.scroll_view);

        findView(R.id.image_layout).setOnClickListener(this);
        findView(R.id.cname_layout).setOnClickListener(this);
        findView(R.id.ename_layout).setOnClickListener(this);
        findView(R.id.set_layout).setOnClickListener(this);
        findView(R.id.price_layout).setOnClickListener(this);
        findView(R.id.category_layout).setOnClickListener(this);
        findView(R.id.group_layout).setOnClickListener(this);
        findView(R.id.tag_layout).setOnClickListener(this);
        findView(R.id.detail_layout).setOnClickListener(this);
        findView(R.id.dc_layout).setOnClickListener(this);

        image = (PorterImageView) findView(R.id.image);
        cname = (TextView) findView(R.id.c_name);
        cname.setSelected(true);
        ename = (TextView) findView(R.id.e_name);
        ename.setSelected(true);
        set = (TextView) findView(R.id.set);
        price = (TextView) findView(R.id.price);
        lowest = (TextView) findView(R.id.lowest);
        category = (TextView) findView(R.id.category);
        category.setSelected(true);
        group = (TextView) findView(R.id.group);
        tag = (TextView) findView(R.id.tag);
        tag.setSelected(true);
        detail = (TextView) findView(R.id.detail);
        detail.setSelected(true);
        dc = (TextView) findView(R.id.dc);

        // A new set starts from two separately built but identical blank SetInEdit objects, with
        // id -1, so they compare equal until the first edit.
        mealId = getIntent().getIntExtra("id", -1);
        if (mealId == -1) {
            title.setTitle("新建套餐");
            oldSet = new SetInEdit(-1, null, "", "", MealType.NONE, 0, -1, DCType.NONE, new ArrayList<>(), new ArrayList<>(), "", "", -1, "");
            nowSet = new SetInEdit(-1, null, "", "", MealType.NONE, 0, -1, DCType.NONE, new ArrayList<>(), new ArrayList<>(), "", "", -1, "");
        } else {
            // The category row is offered only for a new set; an existing set keeps the category
            // it already has.
            findView(R.id.category_layout).setVisibility(View.GONE);
            findView(R.id.category_divider).setVisibility(View.GONE);

            // If the id is not on the current menu there is nothing to edit, so the screen closes
            // at once and skips all view filling below.
            Meal meal =  Menu.getInstance().getMealFromId(mealId);
            if (meal == null) {
                finish();
                return;
            } else {
                oldSet = meal.getSetInEdit();
                nowSet = meal.getSetInEdit();
            }
            title.setTitle(nowSet.getCName());
        }
        // For a new set the image is null, so the address becomes "null" plus the suffix and the
        // empty_meal drawable set as error is what shows.
        Picasso.with(mContext)
                .load(nowSet.getImage() + SIZE)
                .placeholder(R.drawable.empty_meal)
                .error(R.drawable.empty_meal)
                .resize(CalterexWaiterUtils.dp2px(80), CalterexWaiterUtils.dp2px(80))
                .into(image);
        cname.setText(nowSet.getCName());
        ename.setText(nowSet.getEName());
        set.setText(nowSet.getSetType().getName());
        // Run after the texts are set so the price row's visibility and the lowest row match the
        // loaded set type.
        setSetType();
        setLowest();
        category.setText(nowSet.getCategoryString());
        group.setText(nowSet.getGroupString());
        tag.setText(nowSet.getTagString());
        detail.setText(nowSet.getDetailString());
        // Formats the discount row from nowSet's type and value instead of only the type name.
        setDcText();
    }

    @Override
    public void onClick(View v) {
        // Each case opens an editor seeded with nowSet's current value; the change is written to
        // nowSet and the view only when the dialog's ok fires, so a cancelled dialog leaves both
        // untouched.
        switch (v.getId()) {
            case R.id.image_layout :
                choosePicture();
                break;
            case R.id.price_layout :
                // A new base price changes both the shown price and the lowest price, so both rows
                // are redrawn.
                new InputPriceDialog(MeFragmentSetEdit.this, new InputPriceDialog.OnInputPriceListener() {
                    @Override
                    public void ok(double price) {
                        nowSet.setDefaultPrice(price);
                        setSetType();
                        setLowest();
                    }
                }, "修改基础价格", "套餐基础价格", nowSet.getDefaultPrice(), 0, 9999).show();
                break;
            case R.id.cname_layout :
                // The Chinese name may not be empty; 1 and 32 are passed as the dialog's bounds,
                // while the English name below gets 0 and 32.
                new InputDialog(MeFragmentSetEdit.this, new InputDialog.OnInputListener() {
                    @Override
                    public void ok(String text) {
                        cname.setText(text);
                        nowSet.setCName(text);
                    }
                }, "修改套餐名称", "套餐名称", nowSet.getCName(), 1, 32).show();
                break;
            case R.id.ename_layout :
                new InputDialog(MeFragmentSetEdit.this, new InputDialog.OnInputListener() {
                    @Override
                    public void ok(String text) {
                        ename.setText(text);
                        nowSet.setEName(text);
                    }
                }, "修改套餐英文名", "套餐英文名", nowSet.getEName(), 0, 32).show();
                break;
            case R.id.category_layout :
                // The category's id and its display name are both stored, so nowSet stays in step
                // with the row text.
                new SelectCategoryDialog(mContext, new SelectCategoryDialog.OnCategorySelectedListener() {
                    @Override
                    public void selected(String name, int id) {
                        category.setText(name);
                        nowSet.setCategoryId(id);
                        nowSet.setCategoryString(name);
                    }
                }, CalterexWaiterApplication.existentCategories, "选择品类", "放置该套餐到：", "确认", false, nowSet.getCategoryId()).show();
                break;
            case R.id.tag_layout :
                new InputDialog(MeFragmentSetEdit.this, new InputDialog.OnInputListener() {
                    @Override
                    public void ok(String text) {
                        tag.setText(text);
                        nowSet.setTag(text);
                    }
                }, "修改备注标签", "备注标签", nowSet.getTagString(), 0, 18).show();
                break;
            case R.id.detail_layout :
                new InputDetailDialog(MeFragmentSetEdit.this, new InputDetailDialog.OnInputListener() {
                    @Override
                    public void ok(String text) {
                        detail.setText(text);
                        nowSet.setDetail(text);
                    }
                }, "修改详情介绍", "详情介绍", nowSet.getDetailString(), 0, 400).show();
                break;
            case R.id.dc_layout :
                new SelectDcDialog(mContext, new SelectDcDialog.OnDcSelectedListener() {
                    @Override
                    public void selected(DCType dcType) {
                        // NONE and HALF need no value and apply at once; the other three open a
                        // value dialog and change nowSet only when that dialog's ok fires.
                        switch (dcType) {
                            case NONE :
                            case HALF:
                                nowSet.setDcType(dcType);
                                MeFragmentSetEdit.this.dc.setText(dcType.getName());
                                setDcText();
                                break;
                            case DISCOUNT :
                                // The dialog starts at the current value only if the set already
                                // has a DISCOUNT; otherwise it starts at 99, which setDcText shows
                                // as 9.9.
                                int discountDefault = DCType.DISCOUNT.equals(nowSet.getDcType()) ? nowSet.getDc() : 99;
                                new InputDiscountDialog(MeFragmentSetEdit.this, new InputDiscountDialog.OnInputDiscountListener() {
                                    @Override
                                    public void ok(int discount) {
                                        nowSet.setDcType(DCType.DISCOUNT);
                                        nowSet.setDc(discount);
                                        setDcText();
                                    }
                                }, discountDefault).show();
                                break;
                            case SALE :
                                // Likewise the sale amount starts at 1 unless the set is already
                                // on SALE.
                                int saleDefault = DCType.SALE.equals(nowSet.getDcType()) ? nowSet.getDc() : 1;
                                new InputSaleDialog(MeFragmentSetEdit.this, new InputSaleDialog.OnInputSaleListener() {
                                    @Override
                                    public void ok(int sale) {
                                        nowSet.setDcType(DCType.SALE);
                                        nowSet.setDc(sale);
                                        setDcText();
                                    }
                                }, saleDefault).show();
                                break;
                            case LIMIT :
                                // The limit count starts at 1 unless the set is already LIMIT.
                                int limitDefault = DCType.LIMIT.equals(nowSet.getDcType()) ? nowSet.getDc() : 1;
                                new InputLimitDialog(MeFragmentSetEdit.this, new InputLimitDialog.OnInputLimitListener() {
                                    @Override
                                    public void ok(int limit) {
                                        nowSet.setDcType(DCType.LIMIT);
                                        nowSet.setDc(limit);
                                        setDcText();
                                    }
                                }, limitDefault).show();
                                break;
                        }
                    }
                }, nowSet.getDcType()).show();
                break;
            case R.id.set_layout :
                new SelectSetTypeDialog(mContext, new SelectSetTypeDialog.OnSetTypeSelectedListener() {
                    @Override
                    public void selected(MealType mealType) {
                        nowSet.setSetType(mealType);
                        // Choosing STATIC redraws the type and lowest rows and opens the price
                        // dialog at once by reusing the price row's click; its ok redraws them
                        // again with the new price.
                        if (MealType.STATIC.equals(mealType)) {
                            setSetType();
                            setLowest();
                            onClick(MeFragmentSetEdit.this.findViewById(R.id.price_layout));
                        } else {
                            setSetType();
                            setLowest();
                        }
                    }
                }, nowSet.getSetType()).show();
                break;
            case R.id.group_layout :
                // ComboSelector is a shared singleton: it is loaded from nowSet here and read back
                // in onActivityResult, so this reset must come before the child screen starts.
                ComboSelector.getInstance().reset(nowSet);
                startActivityForResult(new Intent(mContext, MeFragmentSetCombo.class), SELECT_COMBO);
                break;
        }

    }

    @Override
    public void clickTitleBack() {
        end();
    }

    @Override
    public void doubleClickTitle() {
        // Moves the scroll view back to the top when the title is double-clicked.
        scrollView.smoothScrollBy(0, 0);
        scrollView.fullScroll(ScrollView.FOCUS_UP);
    }

    @Override
    public void clickTitleEdit() {
        save();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful pick with data is applied; a cancelled picker leaves the image
        // unchanged.
        if (resultCode == RESULT_OK && requestCode == CHANGE_PHOTO) {
            if (data != null) {
                ArrayList<String> photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
                // The picker is limited to one photo, so only the first path is read.
                String path = photos.get(0);
                File imgFile = new File(path);
                if (imgFile.exists()) {
                    Picasso.with(mContext)
                            .load(imgFile)
                            .placeholder(R.drawable.empty_meal)
                            .error(R.drawable.empty_meal)
                            .resize(CalterexWaiterUtils.dp2px(80), CalterexWaiterUtils.dp2px(80))
                            .into(image);
                    // nowSet now holds a local file path that differs from oldSet's image, which
                    // is what later makes the save upload the picture.
                    nowSet.setImage(path);
                }
            }
        } else if (resultCode == SELECT_COMBO && requestCode == SELECT_COMBO) {
            // The selected combos and requirement come from the ComboSelector singleton that the
            // combo screen worked on.
            nowSet.setGroup(ComboSelector.getInstance().selectedCombos());
            nowSet.setRequire(ComboSelector.getInstance().selectedRequire());
            group.setText(nowSet.getGroupString());
            // The lowest price of a SUM set follows its combos.
            setLowest();
        }
    }

    @Override
    public void onBackPressed() {
        end();
    }

    /**
     * SUM sets hide the price row and its divider; STATIC shows them with the base price. Any
     * other type only sets the text to "-" and leaves visibility as it was.
     */
    private void setSetType() {
        set.setText(nowSet.getSetType().getName());
        if (MealType.SUM.equals(nowSet.getSetType())) {
            findView(R.id.price_layout).setVisibility(View.GONE);
            findView(R.id.price_divider).setVisibility(View.GONE);
        } else if (MealType.STATIC.equals(nowSet.getSetType())) {
            findView(R.id.price_layout).setVisibility(View.VISIBLE);
            findView(R.id.price_divider).setVisibility(View.VISIBLE);
            price.setText(CalterexWaiterUtils.getShortPrice(nowSet.getDefaultPrice()));
        } else {
            price.setText("-");
        }
    }

    /**
     * NONE has no lowest price to show; every other type shows nowSet.getLowest in short price
     * form.
     */
    private void setLowest() {
        if (MealType.NONE.equals(nowSet.getSetType())) {
            lowest.setText("-");
        } else {
            lowest.setText(CalterexWaiterUtils.getShortPrice(nowSet.getLowest()));
        }
    }

    private void setDcText() {
        switch (nowSet.getDcType()) {
            case NONE:
            case HALF:
                dc.setText(nowSet.getDcType().getName());
                break;
            case DISCOUNT :
                // The stored value is divided by ten for display: a stored 85 gives 85 × 1 / 10 =
                // 8.5, shown to one decimal as "8.5折".
                float discount = (float) nowSet.getDc() * (float) (10 - 9) / (float) 10;
                String discountString = String.format(Locale.getDefault(), "%1.1f", discount);
                dc.setText(nowSet.getDcType().getName() + " " + discountString + "折");
                break;
            case SALE :
                // SALE shows its value as an amount taken off the price, LIMIT as a count of
                // portions.
                dc.setText(nowSet.getDcType().getName() + " 减¥" + nowSet.getDc());
                break;
            case LIMIT :
                dc.setText(nowSet.getDcType().getName() + " 限量" + nowSet.getDc() + "份");
                break;
        }
    }

    /**
     * Opens the photo picker for a single photo with the camera offered; the result arrives in
     * onActivityResult under CHANGE_PHOTO.
     */
    private void choosePicture() {
        PhotoPickerIntent intent = new PhotoPickerIntent(mContext);
        intent.setPhotoCount(1);
        intent.setShowCamera(true);
        startActivityForResult(intent, CHANGE_PHOTO);
    }

    /**
     * Back and the title back button both come here: with no edits the screen just closes;
     * otherwise the user picks between saving, which runs save, and leaving without saving.
     */
    private void end() {
        if (!oldSet.equals(nowSet)) {
            new TwoChoiceCloseDialog(mContext, new TwoChoiceCloseDialog.OnTwoChoiceCloseListener() {
                @Override
                public void ok() {
                    save();
                }

                @Override
                public void cancel() {
                    finish();
                }
            }, "保存套餐", "您已经对套餐进行了修改，请问是否保存？", "保存", "不保存").show();
        } else {
            finish();
        }
    }

    /**
     * ableToBeUploaded returns the label of a field that is still blank, or null when nowSet can
     * be sent; only then is the loading dialog shown and a request started.
     */
    private void save() {
        if (oldSet.equals(nowSet)) {
            CalterexWaiterUtils.showToast("尚未做出修改");
        } else {
            String blank = nowSet.ableToBeUploaded();
            if (blank != null) {
                CalterexWaiterUtils.showToast(blank + " 尚未填写完成");
            } else {
                loadingDialog = new LoadingDialog(mContext, null, false, "保存中", "正在保存套餐……").showDialog();
                // id -1 means the set does not exist on the server yet, so it is added; any other
                // id is updated.
                if (nowSet.getId() == -1) {
                    addNormal();
                } else {
                    updateNormal();
                }
            }
        }
    }

    /**
     * For a new set the picture goes first, to an address with no set id, and the add runs only
     * after that upload succeeds; if the image is unchanged the add runs directly.
     */
    private void addNormal() {
        if (!CalterexWaiterUtils.isSameString(oldSet.getImage(), nowSet.getImage())) {
            new SetPictureAsyncTask(new OnSetPictureAsyncTaskListener() {
                @Override
                public void success(String url) {
                    addNormalData();
                }

                @Override
                public void progress(int progress) {
                    if (loadingDialog != null) {
                        loadingDialog.setProgress(progress);
                    }
                }

                @Override
                public void fail(String message) {
                    MeFragmentSetEdit.this.fail(message);
                }

                @Override
                public void signOut() {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    if (mContext != null) {
                        CalterexWaiterUtils.forceToLoginFor401(mContext);
                    }
                }
            }, SetPictureAsyncTask.getTask(SetPictureType.MEAL_PICTURE) + 1, SetPictureType.MEAL_PICTURE, CalterexWaiterData.CALTEREX_PREFIX + "/pic/upload/token/dishadd/", nowSet.getImage())
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            addNormalData();
        }
    }

    /**
     * Sends nowSet with its chosen category; success ends the save flow through the shared success
     * handler.
     */
    private void addNormalData() {
        new SetDishAddAsyncTask(new OnSetDishAddAsyncTaskListener() {
            @Override
            public void success(int id) {
                MeFragmentSetEdit.this.success();
            }

            @Override
            public void fail(String message) {
                MeFragmentSetEdit.this.fail(message);
            }

            @Override
            public void signOut() {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                if (mContext != null) {
                    CalterexWaiterUtils.forceToLoginFor401(mContext);
                }
            }
        }, nowSet, nowSet.getCategoryId()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * For an existing set the data update runs first, and only after it succeeds is a changed
     * picture uploaded to an address that ends with the set's id.
     */
    private void updateNormal() {
        new SetDishUpdateAsyncTask(new OnSetDishUpdateAsyncTaskListener() {
            @Override
            public void success() {
                if (!CalterexWaiterUtils.isSameString(oldSet.getImage(), nowSet.getImage())) {
                    new SetPictureAsyncTask(new OnSetPictureAsyncTaskListener() {
                        @Override
                        public void success(String url) {
                            MeFragmentSetEdit.this.success();
                        }

                        @Override
                        public void progress(int progress) {
                            if (loadingDialog != null) {
                                loadingDialog.setProgress(progress);
                            }
                        }

                        @Override
                        public void fail(String message) {
                            MeFragmentSetEdit.this.fail(message);
                        }

                        @Override
                        public void signOut() {
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                            if (mContext != null) {
                                CalterexWaiterUtils.forceToLoginFor401(mContext);
                            }
                        }
                    }, SetPictureAsyncTask.getTask(SetPictureType.MEAL_PICTURE) + 1, SetPictureType.MEAL_PICTURE, CalterexWaiterData.CALTEREX_PREFIX + "/pic/upload/token/dishupdate/" + nowSet.getId(), nowSet.getImage())
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    MeFragmentSetEdit.this.success();
                }
            }

            @Override
            public void fail(String message) {
                MeFragmentSetEdit.this.fail(message);
            }

            @Override
            public void signOut() {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                if (mContext != null) {
                    CalterexWaiterUtils.forceToLoginFor401(mContext);
                }
            }
        }, nowSet).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Retry runs save again from the start, so the whole chain, including any picture upload, is
     * repeated; cancel just leaves the user on the screen with edits kept.
     */
    private void fail(String message) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        new RetryDialog(mContext, new RetryDialog.OnRetryListener() {
            @Override
            public void retry() {
                save();
            }

            @Override
            public void cancel() {
            }
        }, "保存失败", message, "重试", "取消").show();
    }

    /**
     * The screen closes only after the user confirms the message, and it returns an intent
     * carrying "successful" set to true.
     */
    private void success() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        new MessageDialog(mContext, new MessageDialog.OnOkListener() {
            @Override
            public void ok() {
                Intent intent = new Intent();
                intent.putExtra("successful", true);
                setResult(RESULT_CANCELED, intent);
                finish();
            }
        }, "保存成功", "套餐 " + nowSet.getCName() + " 保存成功", "确认").show();
    }

}
