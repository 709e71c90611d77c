/*
 * Edits the fields of a single menu dish (picture, names, price, combo-only flag, category,
 * attributes, tag, detail and discount) and saves the result to the server. Two NormalInEdit
 * copies are kept. oldNormal is the baseline loaded at start and is never reassigned. nowNormal
 * takes every edit from the dialogs, the toggle and the child screens, and it drives each label.
 * Leaving and saving compare the two copies. Saving uploads a changed picture and sends the dish
 * data through async tasks, in an order that differs between a new dish and an existing one, and
 * then ends in a shared success or failure dialog.
 */
package com.calterex.braecowaiter.Controllers.Me.Normal;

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
import com.calterex.braecowaiter.Enums.SetPictureType;
import com.calterex.braecowaiter.Interfaces.OnSetDishAddAsyncTaskListener;
import com.calterex.braecowaiter.Interfaces.OnSetDishUpdateAsyncTaskListener;
import com.calterex.braecowaiter.Interfaces.OnSetPictureAsyncTaskListener;
import com.calterex.braecowaiter.Model.CalterexAppCompatActivity;
import com.calterex.braecowaiter.Model.Meal;
import com.calterex.braecowaiter.Model.Menu;
import com.calterex.braecowaiter.Model.NormalInEdit;
import com.calterex.braecowaiter.Model.PropertySelector;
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
import com.calterex.braecowaiter.UIs.Dialog.TwoChoiceCloseDialog;
import com.calterex.braecowaiter.UIs.TitleLayout;
import com.github.siyamed.shapeimageview.mask.PorterImageView;
import com.nightonke.jellytogglebutton.JellyToggleButton;
import com.nightonke.jellytogglebutton.State;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import me.iwf.photopicker.utils.PhotoPickerIntent;

/**
 * Screen for creating a new dish or editing an existing one, chosen by the "id" intent extra.
 */
public class MeFragmentNormalEdit extends CalterexAppCompatActivity implements TitleLayout.OnTitleActionListener, View.OnClickListener {

    /**
     * Query suffix added to the remote image URL so the server returns an 80dp square in pixels;
     * for example, if dp2px(80) gives 240, the suffix is "?imageView2/1/w/240/h/240".
     */
    private static final String SIZE = "?imageView2/1/w/" + CalterexWaiterUtils.dp2px(80) + "/h/" + CalterexWaiterUtils.dp2px(80);
    /**
     * Request codes for the photo picker and the attribute screen; onActivityResult tells the two
     * results apart by these codes.
     */
    private static final int CHANGE_PHOTO = 1;
    private static final int SELECT_PROPERTY = 2;

    private TitleLayout title;
    private ScrollView scrollView;
    private PorterImageView image;
    private TextView cname, ename, price;
    private JellyToggleButton comboOnly;
    private TextView category, attribute, tag, detail, dc;

    /**
     * Stays -1 for a new dish; otherwise it is the id of the menu meal being edited.
     */
    private int mealId = -1;

    /**
     * Baseline and working copy of the dish; any difference between them counts as an unsaved
     * change in end() and save().
     */
    private NormalInEdit oldNormal, nowNormal;

    /**
     * Created only once save() passes its checks, which is why every callback checks it for null
     * before using it.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_fragment_normal_edit);

        title = (TitleLayout) findView(R.id.title_layout);
        title.setOnTitleActionListener(this);

        scrollView = (ScrollView) findView(R.id.scroll_view);

        findView(R.id.image_layout).setOnClickListener(this);
        findView(R.id.cname_layout).setOnClickListener(this);
        findView(R.id.ename_layout).setOnClickListener(this);
        findView(R.id.price_layout).setOnClickListener(this);
        findView(R.id.combo_only_layout).setOnClickListener(this);

        findView(R.id.category_layout).setOnClickListener(this);
        findView(R.id.attributes_layout).setOnClickListener(this);
        findView(R.id.tag_layout).setOnClickListener(this);
        findView(R.id.detail_layout).setOnClickListener(this);

        findView(R.id.dc_layout).setOnClickListener(this);

        image = (PorterImageView) findView(R.id.image);
        cname = (TextView) findView(R.id.c_name);
        cname.setSelected(true);
        ename = (TextView) findView(R.id.e_name);
        ename.setSelected(true);
        price = (TextView) findView(R.id.price);
        comboOnly = (JellyToggleButton) findView(R.id.combo_only);
        // This first listener maps the left state to not combo-only and any other state to
        // combo-only; the listener set further down after the initial state is applied also
        // updates the discount type.
        comboOnly.setOnStateChangeListener(new JellyToggleButton.OnStateChangeListener() {
            @Override
            public void onStateChange(float process, State state, JellyToggleButton jtb) {
                if (state.equals(State.LEFT)) {
                    nowNormal.setComboOnly(false);
                } else {
                    nowNormal.setComboOnly(true);
                }
            }
        });

        category = (TextView) findView(R.id.category);
        category.setSelected(true);
        attribute = (TextView) findView(R.id.attributes);
        tag = (TextView) findView(R.id.tag);
        tag.setSelected(true);
        detail = (TextView) findView(R.id.detail);
        detail.setSelected(true);

        dc = (TextView) findView(R.id.dc);

        // An id of -1 means a new dish: both copies start from blank values, id -1, an empty
        // attribute list and no discount, and the category row stays visible.
        mealId = getIntent().getIntExtra("id", -1);
        if (mealId == -1) {
            title.setTitle("新建单品");
            oldNormal = new NormalInEdit(-1, null, "", "", 0.0, -1, DCType.NONE, new ArrayList<>(), "", "", -1, "", false);
            nowNormal = new NormalInEdit(-1, null, "", "", 0.0, -1, DCType.NONE, new ArrayList<>(), "", "", -1, "", false);
        } else {
            // Existing dishes keep their category, so the category row and its divider are hidden.
            findView(R.id.category_layout).setVisibility(View.GONE);
            findView(R.id.category_divider).setVisibility(View.GONE);
            Meal meal = Menu.getInstance().getMealFromId(mealId);
            // The meal may be gone from the Menu singleton; the screen closes and returns before
            // any field is bound to a null dish.
            if (meal == null) {
                finish();
                return;
            } else {
                oldNormal = meal.getNormalInEdit();
                nowNormal = meal.getNormalInEdit();
            }
            title.setTitle(nowNormal.getCName());
        }
        // The dish picture shows the empty-meal drawable while it loads and when loading fails.
        Picasso.with(mContext)
                .load(nowNormal.getImage() + SIZE)
                .placeholder(R.drawable.empty_meal)
                .error(R.drawable.empty_meal)
                .resize(CalterexWaiterUtils.dp2px(80), CalterexWaiterUtils.dp2px(80))
                .into(image);
        cname.setText(nowNormal.getCName());
        ename.setText(nowNormal.getEName());
        price.setText(CalterexWaiterUtils.getShortPrice(nowNormal.getDefaultPrice()));
        // The saved flag is applied before the listener below is attached, presumably so that
        // loading does not reset the discount type.
        comboOnly.setCheckedImmediately(nowNormal.isComboOnly(), false);

        // Switching combo-only on sets the discount type to COMBO_ONLY, and switching it off
        // resets it to NONE, so toggling discards any discount chosen in the dc dialog; the
        // label follows.
        comboOnly.setOnStateChangeListener(new JellyToggleButton.OnStateChangeListener() {
            @Override
            public void onStateChange(float process, State state, JellyToggleButton jtb) {
                if (State.LEFT.equals(state)) {
                    nowNormal.setDcType(DCType.NONE);
                    nowNormal.setComboOnly(false);
                } else if (State.RIGHT.equals(state)) {
                    nowNormal.setDcType(DCType.COMBO_ONLY);
                    nowNormal.setComboOnly(true);
                }
                setDcText();
            }
        });

        category.setText(nowNormal.getCategoryString());
        attribute.setText(nowNormal.getGroupString());
        tag.setText(nowNormal.getTagString());
        detail.setText(nowNormal.getDetailString());

        setDcText();
    }

    @Override
    public void onClick(View v) {
        // Each row opens an editor. Each editor's confirm callback writes the value into nowNormal
        // and updates the matching label; cancelling changes nothing.
        switch (v.getId()) {
            case R.id.image_layout:
                choosePicture();
                break;
            case R.id.price_layout:
                // The price dialog gets the current base price along with 0.0 and 9999.0; the
                // label shows the value formatted by getShortPrice.
                new InputPriceDialog(this, new InputPriceDialog.OnInputPriceListener() {
                    @Override
                    public void ok(final double price) {
                        nowNormal.setDefaultPrice(price);
                        MeFragmentNormalEdit.this.price.setText(CalterexWaiterUtils.getShortPrice(price));
                    }
                }, "修改基础价格", "单品基础价格", nowNormal.getDefaultPrice(), 0.0, 9999.0).show();
                break;
            case R.id.cname_layout:
                // The Chinese name dialog passes 1 and 32 as its last two arguments, while the
                // English name, tag and detail dialogs pass 0 as the first of their pair.
                new InputDialog(this, new InputDialog.OnInputListener() {
                    @Override
                    public void ok(final String text) {
                        cname.setText(text);
                        nowNormal.setCName(text);
                    }
                }, "修改单品名称", "单品名称", nowNormal.getCName(), 1, 32).show();
                break;
            case R.id.ename_layout:
                new InputDialog(this, new InputDialog.OnInputListener() {
                    @Override
                    public void ok(final String text) {
                        ename.setText(text);
                        nowNormal.setEName(text);
                    }
                }, "修改单品英文名", "单品英文名", nowNormal.getEName(), 0, 32).show();
                break;
            case R.id.combo_only_layout:
                // Toggling the switch from its row fires the state listener, which updates the
                // combo-only flag, the discount type and the discount label.
                comboOnly.toggle(true);
                break;
            case R.id.category_layout:
                // Offers the application's existing categories, with the dish's current category
                // id passed in; the chosen id and name are both stored.
                new SelectCategoryDialog(mContext, new SelectCategoryDialog.OnCategorySelectedListener() {
                    @Override
                    public void selected(String name, int id) {
                        category.setText(name);
                        nowNormal.setCategoryId(id);
                        nowNormal.setCategoryString(name);
                    }
                }, CalterexWaiterApplication.existentCategories, "选择品类", "放置该单品到：", "确认", false, nowNormal.getCategoryId()).show();
                break;
            case R.id.attributes_layout:
                // The shared PropertySelector is seeded with the working dish before the attribute
                // screen opens; onActivityResult reads the selection back from the same singleton.
                PropertySelector.getInstance().reset(nowNormal);
                startActivityForResult(new Intent(mContext, MeFragmentNormalProperty.class), SELECT_PROPERTY);
                break;
            case R.id.tag_layout:
                new InputDialog(this, new InputDialog.OnInputListener() {
                    @Override
                    public void ok(final String text) {
                        tag.setText(text);
                        nowNormal.setTag(text);
                    }
                }, "修改备注标签", "备注标签", nowNormal.getTagString(), 0, 18).show();
                break;
            case R.id.detail_layout:
                new InputDetailDialog(this, new InputDetailDialog.OnInputListener() {
                    @Override
                    public void ok(final String text) {
                        detail.setText(text);
                        nowNormal.setDetail(text);
                    }
                }, "修改详情介绍", "详情介绍", nowNormal.getDetailString(), 0, 400).show();
                break;
            case R.id.dc_layout:
                new SelectDcDialog(mContext, new SelectDcDialog.OnDcSelectedListener() {
                    @Override
                    public void selected(DCType dcType) {
                        // NONE and HALF need no amount and are applied at once. LIMIT, DISCOUNT
                        // and SALE open a second dialog, and the type and amount are stored only
                        // when that dialog is confirmed, so cancelling it keeps the previous
                        // discount.
                        switch (dcType) {
                            case NONE:
                            case HALF:
                                nowNormal.setDcType(dcType);
                                dc.setText(dcType.getName());
                                setDcText();
                                break;
                            case LIMIT:
                                // The dialog is prefilled with the stored amount only if the dish
                                // already has a quantity limit; otherwise it starts at 1.
                                int limit = 1;
                                if (DCType.LIMIT.equals(nowNormal.getDcType())) {
                                    limit = nowNormal.getDc();
                                }
                                new InputLimitDialog(MeFragmentNormalEdit.this, new InputLimitDialog.OnInputLimitListener() {
                                    @Override
                                    public void ok(int limit) {
                                        nowNormal.setDcType(DCType.LIMIT);
                                        nowNormal.setDc(limit);
                                        setDcText();
                                    }
                                }, limit).show();
                                break;
                            case DISCOUNT:
                                // Starts at 99 unless a DISCOUNT amount is already stored;
                                // setDcText shows 99 as 9.9.
                                int discount = 99;
                                if (DCType.DISCOUNT.equals(nowNormal.getDcType())) {
                                    discount = nowNormal.getDc();
                                }
                                new InputDiscountDialog(MeFragmentNormalEdit.this, new InputDiscountDialog.OnInputDiscountListener() {
                                    @Override
                                    public void ok(int discount) {
                                        nowNormal.setDcType(DCType.DISCOUNT);
                                        nowNormal.setDc(discount);
                                        setDcText();
                                    }
                                }, discount).show();
                                break;
                            case SALE:
                                // Starts at 1 unless the dish already has a SALE amount, in which
                                // case that amount is used.
                                int sale = 1;
                                if (DCType.SALE.equals(nowNormal.getDcType())) {
                                    sale = nowNormal.getDc();
                                }
                                new InputSaleDialog(MeFragmentNormalEdit.this, new InputSaleDialog.OnInputSaleListener() {
                                    @Override
                                    public void ok(int sale) {
                                        nowNormal.setDcType(DCType.SALE);
                                        nowNormal.setDc(sale);
                                        setDcText();
                                    }
                                }, sale).show();
                                break;
                        }
                    }
                }, nowNormal.getDcType()).show();
                break;
        }
    }

    @Override
    public void clickTitleBack() {
        end();
    }

    @Override
    public void doubleClickTitle() {
        // Double-tapping the title scrolls the form back to the top.
        scrollView.smoothScrollBy(0, 0);
        scrollView.fullScroll(ScrollView.FOCUS_UP);
    }

    @Override
    public void clickTitleEdit() {
        // The title's edit action saves directly, without the confirmation that back navigation
        // shows.
        save();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Photo result: the picker allows one photo, so only the first path is read. It is stored
        // only if the file exists, and that local path then differs from oldNormal's image, which
        // makes save() upload it.
        if (resultCode == RESULT_OK && requestCode == CHANGE_PHOTO) {
            if (data == null) {
                return;
            }
            final ArrayList<String> photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
            final String imageString = photos.get(0);
            File imgFile = new File(imageString);
            if (imgFile.exists()) {
                Picasso.with(mContext)
                        .load(imgFile)
                        .placeholder(R.drawable.empty_meal)
                        .error(R.drawable.empty_meal)
                        .resize(CalterexWaiterUtils.dp2px(80), CalterexWaiterUtils.dp2px(80))
                        .into(image);
                nowNormal.setImage(imageString);
            }
        } else if (resultCode == SELECT_PROPERTY && requestCode == SELECT_PROPERTY) {
            nowNormal.setGroup(PropertySelector.getInstance().selectedProperties());
            attribute.setText(nowNormal.getGroupString());
        }
    }

    @Override
    public void onBackPressed() {
        end();
    }

    /**
     * Builds the discount label from the type name and the stored amount. NONE, HALF and
     * COMBO_ONLY show only the name; LIMIT shows a quantity, DISCOUNT a fraction and SALE an
     * amount off.
     */
    private void setDcText() {
        switch (nowNormal.getDcType()) {
            case NONE:
            case HALF:
            case COMBO_ONLY:
                dc.setText(nowNormal.getDcType().getName());
                break;
            case LIMIT:
                dc.setText(nowNormal.getDcType().getName() + " 限量" + nowNormal.getDc() + "份");
                break;
            case DISCOUNT:
                // The amount is stored in tenths; for example, 85 becomes 8.5 and is shown as
                // "8.5折". The default locale decides the decimal separator.
                float discount = nowNormal.getDc() * 1.0f / 10;
                String discountString = String.format(Locale.getDefault(), "%1.1f", discount);
                dc.setText(nowNormal.getDcType().getName() + " " + discountString + "折");
                break;
            case SALE:
                dc.setText(nowNormal.getDcType().getName() + " 减¥" + nowNormal.getDc());
                break;
        }
    }

    private void choosePicture() {
        // A single photo, with the camera offered as a source; the result comes back to
        // onActivityResult under CHANGE_PHOTO.
        PhotoPickerIntent intent = new PhotoPickerIntent(mContext);
        intent.setPhotoCount(1);
        intent.setShowCamera(true);
        startActivityForResult(intent, CHANGE_PHOTO);
    }

    /**
     * Closes at once when nothing changed. Otherwise it asks first: saving leaves the screen open
     * until the success dialog finishes it, and declining discards the edits.
     */
    private void end() {
        if (!(oldNormal.equals(nowNormal))) {
            new TwoChoiceCloseDialog(mContext, new TwoChoiceCloseDialog.OnTwoChoiceCloseListener() {
                @Override
                public void ok() {
                    save();
                }

                @Override
                public void cancel() {
                    finish();
                }
            }, "保存单品", "您已经对单品进行了修改，请问是否保存？", "保存", "不保存").show();
        } else {
            finish();
        }
    }

    /**
     * Refuses to save with no changes. ableToBeUploaded returns the label of a required field that
     * is still blank, or null when the dish is complete. The id of the working copy picks between
     * adding and updating.
     */
    private void save() {
        if (oldNormal.equals(nowNormal)) {
            CalterexWaiterUtils.showToast("尚未做出修改");
        } else {
            String blank = nowNormal.ableToBeUploaded();
            if (blank != null) {
                CalterexWaiterUtils.showToast(blank + " 尚未填写完成");
            } else {
                loadingDialog = new LoadingDialog(mContext, null, false, "保存中", "正在保存单品……").showDialog();
                if (nowNormal.getId() == -1) {
                    addNormal();
                } else {
                    updateNormal();
                }
            }
        }
    }

    private void addNormal() {
        // Adding: a changed picture is uploaded first and the dish data is sent only after that
        // upload succeeds. The URL returned by the upload is not used here, and an unchanged
        // picture skips straight to the data request.
        if (!CalterexWaiterUtils.isSameString(oldNormal.getImage(), nowNormal.getImage())) {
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
                    MeFragmentNormalEdit.this.fail(message);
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
            }, SetPictureAsyncTask.getTask(SetPictureType.MEAL_PICTURE) + 1, SetPictureType.MEAL_PICTURE,
                    CalterexWaiterData.CALTEREX_PREFIX + "/pic/upload/token/dishadd/", nowNormal.getImage()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            addNormalData();
        }
    }

    private void addNormalData() {
        // The new dish is added under the category held in the working copy. The id returned on
        // success is not stored, so oldNormal and nowNormal keep id -1.
        new SetDishAddAsyncTask(new OnSetDishAddAsyncTaskListener() {
            @Override
            public void success(final int id) {
                MeFragmentNormalEdit.this.success();
            }

            @Override
            public void fail(String message) {
                MeFragmentNormalEdit.this.fail(message);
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
        }, nowNormal, nowNormal.getCategoryId()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void updateNormal() {
        // Updating is the reverse of adding: the dish data is sent first, and only after it
        // succeeds is a changed picture uploaded to an endpoint that includes the dish id.
        new SetDishUpdateAsyncTask(new OnSetDishUpdateAsyncTaskListener() {
            @Override
            public void success() {
                // oldNormal is never reassigned, so a retry after a failed picture upload sends
                // the data update again before uploading once more.
                if (!CalterexWaiterUtils.isSameString(oldNormal.getImage(), nowNormal.getImage())) {
                    new SetPictureAsyncTask(new OnSetPictureAsyncTaskListener() {
                        @Override
                        public void success(String url) {
                            MeFragmentNormalEdit.this.success();
                        }

                        @Override
                        public void progress(int progress) {
                            if (loadingDialog != null) {
                                loadingDialog.setProgress(progress);
                            }
                        }

                        @Override
                        public void fail(String message) {
                            MeFragmentNormalEdit.this.fail(message);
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
                    }, SetPictureAsyncTask.getTask(SetPictureType.MEAL_PICTURE) + 1, SetPictureType.MEAL_PICTURE,
                            CalterexWaiterData.CALTEREX_PREFIX + "/pic/upload/token/dishupdate/" + nowNormal.getId(),
                            nowNormal.getImage()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    MeFragmentNormalEdit.this.success();
                }
            }

            @Override
            public void fail(String message) {
                MeFragmentNormalEdit.this.fail(message);
            }

            // A sign-out from any request closes the loading dialog and sends the user to log in
            // again, leaving the edits unsaved.
            @Override
            public void signOut() {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                if (mContext != null) {
                    CalterexWaiterUtils.forceToLoginFor401(mContext);
                }
            }
        }, nowNormal).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Shared failure path for every request: it closes the progress dialog and offers a retry that
     * repeats the whole save() sequence, with its checks, from the start.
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
     * Shared success path: after the user confirms, the screen finishes with RESULT_CANCELED and a
     * "successful" extra set to true, so a caller has to read that extra to detect a saved dish.
     */
    private void success() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        new MessageDialog(mContext, new MessageDialog.OnOkListener() {
            @Override
            public void ok() {
                final Intent intent = new Intent();
                intent.putExtra("successful", true);
                setResult(RESULT_CANCELED, intent);
                finish();
            }
        }, "保存成功", "单品 " + nowNormal.getCName() + " 保存成功", "确认").show();
    }
}
