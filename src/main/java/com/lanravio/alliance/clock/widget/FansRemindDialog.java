/*
 * A fixed-size dialog that offers a download from a website. The download button opens the link
 * with an ACTION_VIEW intent, sends the "websiteDownload" analytics event, stores false under
 * "first_in_alarm_list" in the application cache and closes the dialog; the close icon only closes
 * it. Only the one-argument constructor inflates the content, wires both buttons, stores mContext
 * and sets the window size. The other two constructors just pass their arguments to BaseDialog.
 */
package com.lanravio.alliance.clock.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.lanravio.alliance.clock.main.FansClocksApplaction;
import com.lanravio.alliance.clock.main.R;
import com.umeng.analytics.MobclickAgent;

public class FansRemindDialog extends BaseDialog implements View.OnClickListener {
	private Context mContext;
	private View mView;
	private Button gotoFansDownLoad;
	protected static final String TAG = "IphoneDialog";
	private ImageView cancleBtn;
	
	public FansRemindDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);

	}

	public FansRemindDialog(Context context, int theme) {
		super(context, theme);

	}

	@SuppressLint("InflateParams")
	public FansRemindDialog(Context context) {
		super(context, R.style.LoadingDialog);
		mContext = context;
		mView = LayoutInflater.from(context).inflate(
				R.layout.dialog_fans_remind, null);
		gotoFansDownLoad=(Button)mView.findViewById(R.id.go_fans_down);
		cancleBtn=(ImageView)mView.findViewById(R.id.cacle);
		gotoFansDownLoad.setOnClickListener(this);
		cancleBtn.setOnClickListener(this);
		setContentView(mView);
		// The window attributes are changed after setContentView and written back with
		// setAttributes. Width and height come from R.dimen.w552 and R.dimen.h552.
		WindowManager.LayoutParams params = this.getWindow().getAttributes();
		params.width = (int) getContext().getResources().getDimension(
				R.dimen.w552);
		params.height = (int) getContext().getResources().getDimension(
				R.dimen.h552);
		this.getWindow().setAttributes(params);
	}

	@Override
	public void show() {
		super.show();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.go_fans_down) {
			Intent intent=new Intent();
            // The ACTION_VIEW intent for a web URI is started through mContext, which only the
            // one-argument constructor sets.
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse("http://www.clock-download.example");
            intent.setData(content_url);  
            mContext.startActivity(intent);
            MobclickAgent.onEvent(mContext, "websiteDownload");
            FansClocksApplaction.getInstance().putBooleanCache("first_in_alarm_list", false);
            dismiss();
		}
		// Separate if statements rather than else-if; since a view has one id, at most one branch
		// runs per click.
		if(v.getId() == R.id.cacle){
			dismiss();
		}

	}

	/**
	 * @return the onChallengeStartListener
	 */
	public OnChallengeStartListener getOnChallengeStartListener() {
		return onChallengeStartListener;
	}

	/**
	 * @param onChallengeStartListener
	 *            the onChallengeStartListener to set
	 */
	public void setOnChallengeStartListener(
			OnChallengeStartListener onChallengeStartListener) {
		this.onChallengeStartListener = onChallengeStartListener;
	}

	private OnChallengeStartListener onChallengeStartListener;

	public interface OnChallengeStartListener {

		public void onChallengeStart();

		public void onOneKeyChallenge();
	}

}
