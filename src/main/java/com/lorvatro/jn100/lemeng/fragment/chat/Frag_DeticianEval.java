/*
 * Evaluation page that shows the dietitian's name, level and specialty, collects two star ratings
 * and an optional comment, and posts them. NewInstance stores the values in the arguments Bundle.
 * onAttach copies them into fields and keeps the defaults for keys that are missing or empty.
 * onCoreCreateView binds the views and wires each rating bar to serviceScore or effectScore. On
 * submit the input is checked and then requestDieticianEval sends the doubled scores, shows a
 * toast on success and goes back.
 */
package com.lorvatro.jn100.lemeng.fragment.chat;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lorvatro.jn100.lemeng.R;
import com.lorvatro.jn100.lemeng.activity.ChatSettingActivity;
import com.lorvatro.jn100.lemeng.net.BaseListener;
import com.lorvatro.jn100.lemeng.net.HttpUtil;
import com.lorvatro.jn100.lemeng.net.RequestCommand;
import com.lorvatro.jn100.lemeng.net.RequestParams;
import com.lorvatro.view.EditTextClear;
import com.lorvatro.view.LsTextView;
import com.lorvatro.view.MyRatingBar;
import com.ixrelix.core.fragment.BaseFragment;
import com.ixrelix.core.utils.LsToast;
import com.ixrelix.core.utils.StringUtil;

/**
 * 营养师评价页面
 *
 */
public class Frag_DeticianEval extends BaseFragment implements View.OnClickListener
{
	private Button btn_Eval;
	private int level;
	/**
	 * Empty-string defaults make setText show nothing when an argument is missing or empty.
	 */
	private String special = "";
	private String nickName = "";
	private LsTextView tv_NickName;
	private EditTextClear detailEdit;
	private LsTextView tv_Level;
	private LsTextView tv_Special;
	private LsTextView tv_Back;
	private LsTextView tv_Title;
	private MyRatingBar serviceRatingBar, effectRatingBar;
	/**
	 * 0 means not rated yet, and submit rejects it.
	 */
	int serviceScore, effectScore;

	public static Frag_DeticianEval NewInstance(String nickName, int level, String special)
	{
		Frag_DeticianEval frag = new Frag_DeticianEval();
		Bundle bundle = new Bundle();
		bundle.putInt("level", level);
		bundle.putString("nickName", nickName);
		bundle.putString("special", special);
		// Values travel in the arguments Bundle, which Android keeps when it recreates the
		// fragment.
		frag.setArguments(bundle);
		return frag;
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// getArguments is non-null only when the fragment comes from NewInstance, since nothing
		// else here sets arguments.
		if (getArguments().containsKey("level"))
		{
			level = getArguments().getInt("level");
		}
		if (getArguments().containsKey("special") && !StringUtil.isEmpty(getArguments().getString("special")))
		{
			special = getArguments().getString("special");
		}
		if (getArguments().containsKey("nickName") && !StringUtil.isEmpty(getArguments().getString("nickName")))
		{
			nickName = getArguments().getString("nickName");
		}
	}

	@Override
	public View onCoreCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		View view = inflater.inflate(R.layout.frag_dieticianeval, null);
		tv_NickName = (LsTextView) view.findViewById(R.id.frag_chatsetting_dietitians_name);
		tv_Level = (LsTextView) view.findViewById(R.id.tv_chatsetting_level);
		tv_Special = (LsTextView) view.findViewById(R.id.tv_chatsetting_special);
		detailEdit = (EditTextClear) view.findViewById(R.id.et_eval_adjust);

		// Levels other than 20 and 10 leave tv_Level with its layout text.
		if (level == 20)
		{
			tv_Level.setText("高级营养师");
		} else if (level == 10)
		{
			tv_Level.setText("普通营养师");
		}
		tv_Special.setText(special);
		tv_NickName.setText(nickName);

		tv_Back = (LsTextView) view.findViewById(R.id.app_left);
		tv_Back.setOnClickListener(this);

		tv_Title = (LsTextView) view.findViewById(R.id.app_title);
		tv_Title.setText("营养师评价");

		btn_Eval = (Button) view.findViewById(R.id.bt_eval_submit);
		btn_Eval.setOnClickListener(this);

		// The scores are reset whenever the view is rebuilt, so a new view starts unrated.
		serviceScore = 0;
		effectScore = 0;

		serviceRatingBar = (MyRatingBar) view.findViewById(R.id.rb_eval_rate1);
		serviceRatingBar.setOnRatingChangeListener(new MyRatingBar.OnRatingChangeListener()
		{

			@Override
			public void onRatingChange(int ratingCount)
			{
				// The star count is stored as is; any doubling happens only when the request is
				// sent.
				serviceScore = ratingCount;
			}
		});
		effectRatingBar = (MyRatingBar) view.findViewById(R.id.rb_eval_rate2);
		effectRatingBar.setOnRatingChangeListener(new MyRatingBar.OnRatingChangeListener()
		{

			@Override
			public void onRatingChange(int ratingCount)
			{
				effectScore = ratingCount;
			}
		});

		return view;
	}

	@Override
	public void onCoreViewCreated(View view, Bundle savedInstanceState)
	{
		setTitle("评价");
		setTitleLeftVisible(true, "返回");
		setTitleRightVisible(false, "");
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public boolean onBack()
	{
		return super.onBack();
	}

	private void requestDieticianEval(float score_service, float score_effect, String detail)
	{
		RequestParams params = new RequestParams();

		// Each score is doubled and sent as float text, for example 4 stars become "8.0".
		params.put("score_service", String.valueOf(score_service * 2));
		params.put("score_effect", String.valueOf(score_effect * 2));
		params.put("detail", detail);

		HttpUtil.post(params, RequestCommand.REQUEST_DIETICIAN_EVAL, new BaseListener()
		{

			@Override
			public void onError(String err)
			{
				closeProgressDialog();
				LsToast.show(mContext, err);
			}

			@Override
			public void onComplete(String content)
			{
				closeProgressDialog();
				try
				{
					// The response body is not read; any completion counts as success, is shown as
					// a toast and is followed by onBack.
					LsToast.show(mContext, "评价成功");
					onBack();
				} catch (Exception e)
				{
					e.printStackTrace();
					LsToast.show(mContext, e.getLocalizedMessage());
				}
			}
		});
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.app_left:
				// Back goes to the previous page only when the host is ChatSettingActivity;
				// otherwise the tap does nothing.
				if (getActivity() instanceof ChatSettingActivity)
				{
					((ChatSettingActivity) getActivity()).back2LastFrag(null);
				}
				break;
			case R.id.bt_eval_submit:

				float service = serviceScore;
				float effect = effectScore;
				String detail = detailEdit.getText().toString();
				// The checks run in order: service rating, then effect rating, then comment
				// length. Only the first failure is shown.
				if (service == 0)
				{
					LsToast.show(getActivity(), "请为服务评价进行打分");
				} else if (effect == 0)
				{
					LsToast.show(getActivity(), "请为效果评价进行打分");
				} else if ((detail.length() < 10 || detail.length() > 140) && !(detail.length() == 0))
				{
					LsToast.show(getActivity(), "描述字数10-140个字");
				} else
				{
					requestDieticianEval(service, effect, detail);
				}
				break;
			default:
				break;
		}

	}

}
