/*
 * Builds a full-width dialog listing options, each a text row with a ToggleButton, and reports
 * choices through two listeners. Each toggle stores its index as a tag. In single mode, clicking
 * one unchecks the rest, and the checked toggle cannot be turned off. Confirm collects the checked
 * indices into checks and passes them to ChooseBtnListener without closing the dialog, while
 * Cancel closes it. Replacing the option list rebuilds every row and drops the current ticks.
 */
package com.lorvatro.jn100.lemeng.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.lorvatro.jn100.lemeng.R;
import com.lorvatro.view.LsTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 通用选择对话框
 */
public class LsChooseDialog extends Dialog implements View.OnClickListener {

    /**
     * Read on each toggle click, so changing it affects later clicks without rebuilding the rows.
     */
    private boolean isMultiple = false;  // 是否多选
    private LsTextView titleText;  // 标题
    private LinearLayout itemPanel; //选项容器
    private Button yesBtn;
    private Button noBtn;
    public ChooseBtnListener listener; // 按钮事件监听
    public ChooseItemListener itemListener; // Item 事件监听
    private List<ToggleButton> listTogBtn = new ArrayList<ToggleButton>(); //选项按钮列表
    /**
     * Null until the first confirm; after that it holds the result of the latest confirm.
     */
    private Integer[] checks; // 选中的下标
    private List<String> listChooseStr; // 数据源
    /**
     * Only the four-argument constructor sets this before initView, which is the only place it is
     * read.
     */
    private boolean isTop = false;

    /**
     * Starts with no options; add them later with setListChooseStr.
     */
    public LsChooseDialog(Context context, int theme) {
        super(context, theme);
        initView();
    }

    public LsChooseDialog(Context context, String[] items) {
        super(context, R.style.progressdialogStyle);

        // Arrays.asList wraps the array in a fixed-size list backed by it, so later changes to the
        // array show in the list.
        if (items != null)
            listChooseStr = Arrays.asList(items);
        initView();
    }

    public LsChooseDialog(Context context, List<String> list) {
        super(context, R.style.progressdialogStyle);
        listChooseStr = list;
        initView();
    }

    public LsChooseDialog(Context context, List<String> list, boolean isTop) {
        super(context, R.style.progressdialogStyle);
        listChooseStr = list;
        this.isTop = isTop;
        initView();
    }

    protected LsChooseDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initView();
    }

    /**
     * Runs from every constructor, so the content view and buttons exist right after construction,
     * and setTitle or showYesBtn can be called before show().
     */
    private void initView() {

        setContentView(R.layout.dialog_choose);
        Window window = getWindow();
        if (isTop) {
            window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        }
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.drop_dialog_anim);

        itemPanel = (LinearLayout) findViewById(R.id.choose_item_panel);
        yesBtn = (Button) findViewById(R.id.dialog_choose_confirm);
        noBtn = (Button) findViewById(R.id.dialog_choose_cancel);
        titleText = (LsTextView) findViewById(R.id.dialog_choose_title);
        yesBtn.setOnClickListener(this);
        noBtn.setOnClickListener(this);

        initChooseItemView();

    }

    /**
     * Clears the rows and toggles, then builds one row per string; a null or empty list leaves the
     * panel empty. The index i goes into each toggle's tag and is the position listeners receive.
     */
    public void initChooseItemView() {
        itemPanel.removeAllViews();
        listTogBtn.clear();
        if (listChooseStr == null || listChooseStr.size() <= 0)
            return;

        int i = 0;
        for (String s : listChooseStr) {
            View itemView = LayoutInflater.from(getContext()).inflate(
                    R.layout.item_dialog_choose, null);
            final LsTextView textDsc = (LsTextView) itemView.findViewById(R.id.item_text);
            final ToggleButton togBtn = (ToggleButton) itemView.findViewById(R.id.item_check);

            togBtn.setTag(i);
            togBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // 单选时不允许取消当前选中项，并取消其他已选中项
                    ToggleButton curTb = (ToggleButton) v;
                    // The toggle has already flipped when this runs. In single mode, an unchecked
                    // result means the selected item was tapped, so it is checked again and no
                    // item event fires. Otherwise every other checked toggle is cleared.
                    if (!isMultiple) {
                        if (!((ToggleButton) v).isChecked()) {
                            ((ToggleButton) v).setChecked(true);
                            return;
                        }

                        for (ToggleButton tb : listTogBtn) {
                            if (tb != curTb && tb.isChecked()) {
                                tb.setChecked(false);
                            } else if (tb == curTb && tb.isChecked()) {
                                tb.setChecked(true);
                            }
                        }
                    }

                    // Example: the third row carries tag 2, so itemListener gets position 2.
                    int position = Integer.parseInt(togBtn.getTag().toString());
                    if (itemListener != null)
                        itemListener.onclick(togBtn, position);
                }
            });

            // A tap anywhere on the row acts like a tap on its toggle, including the single-mode
            // rules.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //点击 item 触发 Toggle 按钮点击
                    togBtn.performClick();
                }
            });

            // s + "" turns a null entry into the text "null".
            textDsc.setText(s + "");

            listTogBtn.add(togBtn);
            itemPanel.addView(itemView);
            i++;
        }

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.dialog_choose_cancel:
                cancel();
                break;
            case R.id.dialog_choose_confirm:
                // checks has one slot per option and is filled from the front, leaving the unused
                // slots null. Example: four options with rows 1 and 3 checked give [1, 3, null,
                // null]. The dialog stays open, so the listener decides whether to dismiss it.
                checks = new Integer[listTogBtn.size()];
                for (int i = 0, count = 0; i < listTogBtn.size(); i++) {
                    ToggleButton tb = listTogBtn.get(i);
                    if (tb.isChecked()) {
                        int pos = Integer.parseInt(tb.getTag().toString());
                        checks[count++] = pos;
                    }
                }

                if (listener != null)
                    listener.onclick(v, checks);
                break;
            default:
                break;
        }
    }


    /**
     * True only after a confirm that found at least one checked row, because the first slot is
     * filled first.
     */
    public boolean isChooseItem() {
        return checks != null && checks.length > 0 && checks[0] != null;
    }

    /**
     * Writes into the layout's title view rather than the window title.
     */
    public void setTitle(String s) {
        titleText.setText(s);
    }

    @Override
    public void setTitle(int id) {
        titleText.setText(id);
    }

    public boolean isMultiple() {
        return isMultiple;
    }

    /**
     * 设置是否多选
     */
    public void setMultiple(boolean isMultiple) {
        this.isMultiple = isMultiple;
    }

    /**
     * 获取选项字符串
     */
    public List<String> getListChooseStr() {
        return listChooseStr;
    }

    /**
     * 设置选项字符串
     */
    public void setListChooseStr(List<String> listChooseStr) {
        // Rebuilds all rows, so earlier ticks are lost. checks still holds the last confirmed
        // indices, which may not match the new list.
        this.listChooseStr = null;
        this.listChooseStr = listChooseStr;
        initChooseItemView();
    }

    public void setListChooseStr(String[] items) {
        this.listChooseStr = null;
        if (items != null)
            listChooseStr = Arrays.asList(items);
        initChooseItemView();
    }

    /**
     * 获取所选 Item 数组
     */
    public Integer[] getChecks() {
        return checks;
    }

    /**
     * 获取对话框按钮事件监听
     */
    public ChooseBtnListener getListener() {
        return listener;
    }

    /**
     * 设置对话框按钮事件监听
     */
    public void setListener(ChooseBtnListener listener) {
        this.listener = listener;
    }

    /**
     * 获取选项 Item 事件监听
     */
    public ChooseItemListener getItemListener() {
        return itemListener;
    }

    /**
     * 设置选项 Item 事件监听
     */
    public void setItemListener(ChooseItemListener itemListener) {
        this.itemListener = itemListener;
    }

    /**
     * 是否显示 确认 按钮
     */
    public void showYesBtn(boolean isShow) {
        if (yesBtn != null) {
            yesBtn.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 是否显示 取消 按钮
     */
    public void showNoBtn(boolean isShow) {
        if (noBtn != null) {
            noBtn.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 对话框按钮事件
     */
    public interface ChooseBtnListener {
        /**
         * checks may end in null slots; only the leading entries are checked positions.
         */
        public void onclick(View v, Integer[] checks);
    }

    /**
     * 选项 Item 事件
     */
    public interface ChooseItemListener {
        public void onclick(View v, int position);
    }

}
