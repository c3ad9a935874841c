/*
 * The weight-choice step of a step-by-step health flow hosted by HealthActivity. The user picks a
 * weight on a TuneWheel ruler, and the value is written into the activity's shared userInfoBean. A
 * face image shown with the body image is swapped according to the BMI band. On view creation the
 * fragment takes the host activity, sets the title buttons, picks gendered drawables, fills in a
 * default for an unset weight, and shows the face for the starting BMI. Face changes fade the
 * current face out and the new one in, tracked by curFaceType and curFaceImg.
 */
package com.lorvatro.jn100.lemeng.fragment.health;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.lorvatro.jn100.lemeng.R;
import com.lorvatro.jn100.lemeng.activity.HealthActivity;
import com.lorvatro.jn100.lemeng.utils.LSUtil;
import com.lorvatro.view.TuneWheel;
import com.ixrelix.core.fragment.BaseFragment;
import com.ixrelix.core.widget.LsTextView;

import roboguice.inject.InjectView;

public class Frag_HealthWeight extends BaseFragment {

	/**
	 * Body drawable without a face; exactly one of the three face views below is made visible with
	 * it once a BMI band is chosen.
	 */
	@InjectView(R.id.health_weight_img)
	private ImageView bodyImg;

	@InjectView(R.id.health_weight_img_weak)
	private ImageView faceWeak;
	@InjectView(R.id.health_weight_img_normal)
	private ImageView faceNormal;
	@InjectView(R.id.health_weight_img_fat)
	private ImageView faceFat;

	/**
	 * -1 until a face is chosen, then 0 weak, 1 normal, 2 fat (both upper BMI bands use 2). The
	 * listener compares against it so that a wheel stop inside the same band does not replay the
	 * fade.
	 */
	private int curFaceType = -1;
	private ImageView curFaceImg = null;

	@InjectView(R.id.activity_health_weight_text)
	private LsTextView weightText;

	@InjectView(R.id.activity_health_weight_tuneWheel)
	private TuneWheel rulerWheel;

	/**
	 * Set in onCoreViewCreated; its userInfoBean carries gender, height and weight shared with the
	 * other steps of the flow.
	 */
	private HealthActivity healthActivity;

	@Override
	public View onCoreCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_health_weight, null);
		return view;
	}

	@Override
	public void onCoreViewCreated(View view, Bundle savedInstanceState) {
		// The host must be a HealthActivity or this cast throws; it has to run before initView,
		// which reads healthActivity.userInfoBean straight away.
		healthActivity = (HealthActivity) getActivity();
		initTitle();
		initView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.app_left:
			onBack();
			break;
		case R.id.app_right:
			healthActivity.showFragNext();
			break;
		default:
			break;
		}
	}

	private void initView() {
		initChooseWeight();
	}

	private void initTitle() {
		setTitleLeftVisible(true, "上一步");
		setTitleRightVisible(true, "下一步");
		setTitle("选择体重");
	}

	@Override
	public void refreshView() {
		// Only swaps drawables for the gender code; the weight, the wheel and the chosen face stay
		// as they are. "10" selects the plan_man set and any other value selects plan_woman.
		if (healthActivity.userInfoBean.getGender().equals("10")) {
			bodyImg.setImageResource(R.drawable.plan_man_noface);
			faceWeak.setImageResource(R.drawable.plan_man_face_weak);
			faceNormal.setImageResource(R.drawable.plan_man_face_normal);
			faceFat.setImageResource(R.drawable.plan_man_face_fat);
		} else {
			bodyImg.setImageResource(R.drawable.plan_woman_noface);
			faceWeak.setImageResource(R.drawable.plan_woman_face_weak);
			faceNormal.setImageResource(R.drawable.plan_woman_face_normal);
			faceFat.setImageResource(R.drawable.plan_woman_face_fat);
		}
	}

	private void initChooseWeight() {
		if (healthActivity.userInfoBean.getGender().equals("10")) {
			bodyImg.setImageResource(R.drawable.plan_man_noface);
			faceWeak.setImageResource(R.drawable.plan_man_face_weak);
			faceNormal.setImageResource(R.drawable.plan_man_face_normal);
			faceFat.setImageResource(R.drawable.plan_man_face_fat);
		} else {
			bodyImg.setImageResource(R.drawable.plan_woman_noface);
			faceWeak.setImageResource(R.drawable.plan_woman_face_weak);
			faceNormal.setImageResource(R.drawable.plan_woman_face_normal);
			faceFat.setImageResource(R.drawable.plan_woman_face_fat);
		}

		if (healthActivity.userInfoBean.getGender().equals("10")) {
			// A weight below 1 counts as unset and gets a default (65 for gender "10", 55
			// otherwise), written back into the bean so that later steps see it too.
			if (healthActivity.userInfoBean.getCurrweight() < 1) {
				healthActivity.userInfoBean.setCurrweight(65);
			}
		} else {
			if (healthActivity.userInfoBean.getCurrweight() < 1) {
				healthActivity.userInfoBean.setCurrweight(55);
			}
		}

		// The cast truncates, so a stored 65.8 shows as 65 and starts the wheel at 65.
		final int currentWeight = (int) healthActivity.userInfoBean
				.getCurrweight();
		weightText.setText(currentWeight + "");

		// The fade-in waits 400 ms, the length of the fade-out, so the new face appears just as
		// the old one finishes fading.
		final AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
		anim.setInterpolator(mContext, android.R.anim.accelerate_interpolator);
		anim.setDuration(400);
		anim.setStartOffset(400);

		// This single animOut serves every fade-out, and each setAnimationListener call replaces
		// the previous listener; this is why onAnimationEnd also hides stray faces.
		final AlphaAnimation animOut = new AlphaAnimation(1.0f, 0.0f);
		animOut.setInterpolator(mContext, android.R.anim.accelerate_interpolator);
		animOut.setDuration(400);
		animOut.setStartOffset(0);

		rulerWheel.initViewParam(currentWeight, 30, 110, 3);
		rulerWheel
				.setValueChangeListener(new TuneWheel.OnValueChangeListener() {
					// Intentionally empty: the bean, the text and the face change only when the
					// wheel's animation ends, not while it moves.
					@Override
					public void onValueChange(float value) {
					}

					@Override
					public void onAnimChangeEnd(float value) {
						// The value is stored unrounded, and the text now shows the float form,
						// e.g. "65.0", unlike the int form set at start.
						healthActivity.userInfoBean.setCurrweight(value);
						weightText.setText(value + "");

						float height = healthActivity.userInfoBean.getHeight();
						float weight = healthActivity.userInfoBean.getCurrweight();
						float bmi = LSUtil.getBMI(weight, height);
						// Bands: below 18.5 weak, 18.5–23.9 normal, 24.0–27.9 and 28.0 up fat. A
						// BMI such as 23.95 or 27.95 matches no branch, so the shown face stays as
						// it was.
						if (bmi < 18.5) {
							if (curFaceType != 0) {
								out();
								faceWeak.setVisibility(View.VISIBLE);
								faceWeak.startAnimation(anim);
								curFaceType = 0;
								curFaceImg = faceWeak;
							}
						} else if (bmi >= 18.5
								&& bmi <= 23.9) {
							if (curFaceType != 1) {
								out();
								faceNormal.setVisibility(View.VISIBLE);
								faceNormal.startAnimation(anim);
								curFaceType = 1;
								curFaceImg = faceNormal;
							}
						} else if (bmi >= 24.0f
								&& bmi <= 27.9) {
							if (curFaceType != 2) {
								out();
								faceFat.setVisibility(View.VISIBLE);
								faceFat.startAnimation(anim);
								curFaceType = 2;
								curFaceImg = faceFat;
							}
						} else if (bmi >= 28.0f) {
							// Uses the same face and type 2 as the 24.0–27.9 band, so moving from
							// 27 to 29 does not restart any animation.
							if (curFaceType != 2) {
								out();
								faceFat.setVisibility(View.VISIBLE);
								faceFat.startAnimation(anim);
								curFaceType = 2;
								curFaceImg = faceFat;
							}
						}
					}

					// Fades out the currently shown face and hides it afterwards
					private void out() {
						if (curFaceImg != null) {
							final ImageView cur = curFaceImg;
							curFaceImg.startAnimation(animOut);
							animOut.setAnimationListener(new Animation.AnimationListener() {
								@Override
								public void onAnimationStart(Animation animation) {

								}

								@Override
								public void onAnimationRepeat(
										Animation animation) {

								}

								@Override
								public void onAnimationEnd(Animation animation) {
									cur.setVisibility(View.GONE);
									// a face whose fade-out listener this one replaced goes too
									for (ImageView face : new ImageView[] { faceWeak, faceNormal, faceFat })
										if (face != curFaceImg) face.setVisibility(View.GONE);
								}
							});
						}
					}
				});

		float height = healthActivity.userInfoBean.getHeight();
		float weight = healthActivity.userInfoBean.getCurrweight();
		float bmi = LSUtil.getBMI(weight, height);
		// curFaceImg is non-null here only if an earlier run on this fragment instance set it;
		// that face is faded out, and this listener hides only that one view.
		if (curFaceImg != null) {
			final ImageView cur = curFaceImg;
			curFaceImg.startAnimation(animOut);
			animOut.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					cur.setVisibility(View.GONE);
				}
			});
		}
		// Same banding as the listener, but with no curFaceType check, so the matching face always
		// fades in when the view is built.
		if (bmi < 18.5) {
			faceWeak.setVisibility(View.VISIBLE);
			faceWeak.startAnimation(anim);
			curFaceType = 0;
			curFaceImg = faceWeak;
		} else if (bmi >= 18.5 && bmi <= 23.9) {
			faceNormal.setVisibility(View.VISIBLE);
			faceNormal.startAnimation(anim);
			curFaceType = 1;
			curFaceImg = faceNormal;
		} else if (bmi >= 24.0f
				&& bmi <= 27.9) {
			faceFat.setVisibility(View.VISIBLE);
			faceFat.startAnimation(anim);
			curFaceType = 2;
			curFaceImg = faceFat;
		} else if (bmi >= 28.0f) {
			faceFat.setVisibility(View.VISIBLE);
			faceFat.startAnimation(anim);
			curFaceType = 2;
			curFaceImg = faceFat;
		}
	}

	@Override
	public boolean onBack() {
		// Reached from the title's left button as well; navigation back is left to the host
		// activity.
		healthActivity.showBack();
		return true;
	}
}
