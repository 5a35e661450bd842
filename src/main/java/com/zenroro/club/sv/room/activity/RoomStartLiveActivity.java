/*
 * Drives the anchor's setup screen before a broadcast and then starts and ends that broadcast. On
 * this screen the anchor picks video or audio mode, a cover, a title, a background, beauty
 * settings and a share channel. onCreate restores the stored mode and share choice, and
 * switchLiveType loads the cover for the chosen mode through requestLiveInfo. The live button
 * passes a network check, then startLive, checkCanStart and requestStartLive; a successful start
 * response is held until onMainFragmentReady passes it to onLiveInfoReady. onLiveInfoReady either
 * shares first and defers enterLive until onShareFinished or onResume, or calls enterLive at once.
 * Exiting runs showExitConfirm, then exitRoom, then requestEndLive, which ends with the summary
 * dialog.
 */
package com.zenroro.club.sv.room.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.app.manager.AppManager;
import com.zenroro.club.sv.base.ui.view.dialog.CommonDialog;
import com.zenroro.club.sv.base.ui.view.dialog.RewardDialog;
import com.zenroro.club.sv.bean.RoomHonor;
import com.zenroro.club.sv.bean.http.AnchorLiveResponse;
import com.zenroro.club.sv.bean.http.EndLiveTipsResponse;
import com.zenroro.club.sv.bean.http.LiveStatusResponse;
import com.zenroro.club.sv.beauty.view.BeautyPopup;
import com.zenroro.club.sv.common.api.ApiUrls;
import com.zenroro.club.sv.common.navigation.JumpHelper;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.net.HttpRequests;
import com.zenroro.club.sv.common.net.JsonResponseHandler;
import com.zenroro.club.sv.common.session.AppSession;
import com.zenroro.club.sv.common.utils.NetStateUtil;
import com.zenroro.club.sv.common.utils.NetworkUtils;
import com.zenroro.club.sv.live.activity.ReplaceLiveCoverActivity;
import com.zenroro.club.sv.live.view.LiveTipsDialog;
import com.zenroro.club.sv.room.event.RoomEvent;
import com.zenroro.club.sv.room.fragment.RoomMainFragment;
import com.zenroro.club.sv.room.fragment.RoomStartLiveFragment;
import com.zenroro.club.sv.room.manager.LiveFlags;
import com.zenroro.club.sv.room.manager.LiveType;
import com.zenroro.club.sv.room.manager.RoomLiveManager;
import com.zenroro.club.sv.room.view.BackgroundDialog;
import com.zenroro.club.sv.room.view.EndLiveDialog;
import com.zenroro.club.sv.room.view.MessageDialog;
import com.zenroro.club.sv.utils.AppUtils;
import com.zenroro.club.sv.utils.DisplayUtils;
import com.luck.picture.lib.tools.DoubleUtils;
import com.netease.nim.uikit.common.util.string.StringUtil;
import com.xianmoliao.wtmljy.R;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class RoomStartLiveActivity extends RoomBaseActivity implements View.OnClickListener {

	private ImageView countdownImage;
	/**
	 * Number of one-second timer ticks since startCountdown. The Timer thread increments it and
	 * the handler reads it; the handler resets it to 0 on the fifth tick.
	 */
	private int countdown;
	private Timer countdownTimer;
	private TimerTask task;
	/**
	 * Set only by enterLive; exitRoom reads it to decide whether a stream must be stopped before
	 * leaving.
	 */
	private boolean isLiveStarted = false;
	private CommonDialog exitDialog;
	private View backButton, cameraButton;
	/**
	 * pendingShare and pendingLive hold the start result while a share runs. Whichever of onResume
	 * or onShareFinished sees both set calls enterLive and clears them, so entry happens once.
	 */
	private boolean pendingShare;
	private AnchorLiveResponse.AnchorLive pendingLive;

	private View beautyButton, audioBgButton;
	private ImageView coverView;
	private BeautyPopup beautyPopup;
	private View liveButton;
	private EditText titleEdit;
	private View replaceCoverButton, shareLayout;
	private ImageView sharePyq, shareWechat, shareQq, shareQzone;
	private MessageDialog messageDialog;
	protected RoomStartLiveFragment roomStartLiveFragment;
	protected RoomMainFragment roomMainFragment;
	private View roomMainView;
	/**
	 * Start response kept from requestStartLive until onMainFragmentReady consumes it and sets it
	 * back to null.
	 */
	private AnchorLiveResponse.AnchorLive anchorLive;
	private boolean roomMainAdded;
	/**
	 * Server message from a refused before_live request for that mode. While it is non-empty,
	 * checkCanStart blocks starting, cover replacement and background choice.
	 */
	private String videoErrorMsg;
	private String videoCoverUrl;
	/**
	 * -1 means the cover for that mode has not been fetched yet; loadCover only sends a request in
	 * that state.
	 */
	private int videoCoverState = -1;
	/**
	 * Background id picked in BackgroundDialog and sent by setAudioBackground; it stays 0 when
	 * nothing was picked.
	 */
	private int audioBgId;
	private String audioErrorMsg;
	private String audioCoverUrl;
	private int audioCoverState = -1;
	private RelativeLayout toLiveInfoLayout;
	private View toLiveTypeLayout;
	private TextView typeVideoView;
	private TextView typeAudioView;
	private Handler handler = new Handler();
	// Selected share channel, -1 when none is selected
	private int pendingShareType = -1;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mode = MODE_ANCHOR;
		super.onCreate(savedInstanceState);
		AppManager.getInstance().register(this);
		// RoomLiveManager is a shared singleton; it is reset here and again in onDestroy,
		// bracketing this screen's use of it.
		RoomLiveManager.getInstance().reset();

		RoomLiveManager.getInstance().setUid(AppSession.getInstance().getUid() + "");
		// Stored value 0 selects video and any other value selects audio; requestStartLive writes
		// this key back after a successful start.
		int liveType = (Integer) AppSession.getInstance().preferences().get("live_type", 0);
		if (liveType == 0) {
			RoomLiveManager.getInstance().setLiveType(LiveType.video);
		} else {
			RoomLiveManager.getInstance().setLiveType(LiveType.audio);
		}
		initViews();
		NetStateUtil.register(getApplicationContext(), netStateListener);
		// pendingShareType is still -1 here, so switchShare selects the stored channel. The
		// default of 0, and the 0 written when no channel was chosen, both preselect channel 0.
		int lastShareType = (Integer) AppSession.getInstance().preferences().get("room_share_last_click", 0);
		switchShare(lastShareType);
		int liveTipsCounts = (Integer) AppSession.getInstance().preferences().get("start_live_tips_counts", 0);
		// The tips dialog appears on the first two visits (stored counts 0 and 1), after which the
		// count stays at 2.
		if(liveTipsCounts < 2) {
			LiveTipsDialog liveTipsDialog = new LiveTipsDialog(RoomStartLiveActivity.this);
			liveTipsDialog.show();
			AppSession.getInstance().preferences().put("start_live_tips_counts", liveTipsCounts + 1);
		}
		// Runs last because it touches views set up in initViews and triggers loadCover for the
		// restored mode.
		switchLiveType(RoomLiveManager.getInstance().isVideoLive());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Returning from an external share app lands here and finishes the deferred entry if
		// onShareFinished has not already done so.
		if (pendingLive != null && pendingShare) {
			enterLive(pendingLive);
			pendingShare = false;
			pendingLive = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// The countdown timer is stopped and the handler nulled first, so no tick still running on
		// the Timer thread posts into a destroyed screen.
		stopCountdown();
		handler = null;
		// roomStartLiveFragment comes from createLiveFragment, so this assumes that base-class
		// hook ran.
		roomStartLiveFragment.release();
		try {
			// Any failure while unregistering the network listener is swallowed so teardown
			// continues.
			NetStateUtil.unregister(getApplicationContext());
		} catch (Exception e) {
		}
		super.onDestroy();
		RoomLiveManager.getInstance().reset();
	}

	

	@Override
	protected int getLayoutId() {
		return R.layout.activity_room_start_live_layout;
	}

	private void initViews() {
		roomMainView = findViewById(R.id.room_main);
		ViewGroup.LayoutParams layoutParams = roomMainView.getLayoutParams();
        // The preview container is sized to the screen height plus 40dp, with its width kept at a
        // 400:695 ratio. For example, 1920 + 120 gives a height of 2040 and a width of
        // 2040*400/695 = 1174. Multiplying before dividing keeps integer precision.
        layoutParams.height = DisplayUtils.screenHeight + DisplayUtils.dip2px(40);
        layoutParams.width = layoutParams.height * 400 / 695;
		countdownImage = findViewById(R.id.room_start_live_time);
		toLiveInfoLayout = findViewById(R.id.tolive_info_layout);
		toLiveTypeLayout = findViewById(R.id.tolive_type_layout);
		typeVideoView = findViewById(R.id.tolive_type_video);
		typeAudioView = findViewById(R.id.tolive_type_audio);
		backButton = findViewById(R.id.tolive_back);
		cameraButton = findViewById(R.id.tolive_camera);
		beautyButton = findViewById(R.id.tolive_beauty_btn);
		audioBgButton = findViewById(R.id.tolive_audio_bg);
		liveButton = findViewById(R.id.tolive_btn);
		titleEdit = findViewById(R.id.tolive_audio_title);
		titleEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The listener is detached while characters are removed so the deletions do not
				// re-enter afterTextChanged, and it is attached again at the end.
				titleEdit.removeTextChangedListener(this);
				// Trimming works backwards from the cursor, so text after the cursor is kept. If
				// the cursor reaches 0, the loop stops even when the text is still over the limit.
				int selectEnd = titleEdit.getSelectionEnd();
				boolean toast = false;
				// Delete characters before the cursor until the title fits 40 counted chars
				while(StringUtil.counterChars(s.toString()) > 40 && selectEnd > 0) {
					// The flag limits the toast to once per edit, however many characters are
					// removed.
					if(!toast) {
						toast = true;
						AppUtils.toast("字数已达上限");
					}
					s.delete(selectEnd - 1, selectEnd);
					--selectEnd;
				}
				titleEdit.setSelection(selectEnd);
				titleEdit.addTextChangedListener(this);
			}
		});
		replaceCoverButton = findViewById(R.id.tolive_replace_cover);
		coverView = findViewById(R.id.tolive_cover);
		typeVideoView.setOnClickListener(this);
		typeAudioView.setOnClickListener(this);
		backButton.setOnClickListener(this);
		cameraButton.setOnClickListener(this);
		toLiveInfoLayout.setOnClickListener(this);
		beautyButton.setOnClickListener(this);
		audioBgButton.setOnClickListener(this);
		liveButton.setOnClickListener(this);
		replaceCoverButton.setOnClickListener(this);
		shareLayout = findViewById(R.id.tolive_share_layout);
		sharePyq = findViewById(R.id.tolive_share_pyq);
		shareWechat = findViewById(R.id.tolive_share_wechat);
		shareQq = findViewById(R.id.tolive_share_qq);
		shareQzone = findViewById(R.id.tolive_share_qzone);
		sharePyq.setOnClickListener(this);
		shareWechat.setOnClickListener(this);
		shareQq.setOnClickListener(this);
		shareQzone.setOnClickListener(this);
	}

	protected void addRoomMainFragment() {
		// The guard makes repeated successful start responses add the main fragment only once.
		if (!roomMainAdded) {
			roomMainAdded = true;
			roomMainFragment = new RoomMainFragment();
			roomMainFragment.setRoomActivity(this);
			getSupportFragmentManager().beginTransaction().add(R.id.room_main_parent, roomMainFragment, "RoomMainDialogFragment").commit();
		}
	}

	@Override
	protected void createLiveFragment(Intent intent) {
		// Missing extras fall back to 0, 400 and 1000.
		roomStartLiveFragment = RoomStartLiveFragment.newInstance(intent.getIntExtra("start_live_param_high_px", 0), intent.getIntExtra("start_live_param_bitrate_min", 400),
				intent.getIntExtra("start_live_param_bitrate_max", 1000));
		roomStartLiveFragment.setRoomActivity(this);
	}

	@Override
	protected void addLiveFragment() {
		getSupportFragmentManager().beginTransaction().add(R.id.room_main, roomStartLiveFragment).commit();
	}

	@Override
	protected void onMainFragmentReady() {
		// Hides the setup panel and hands the held start response to onLiveInfoReady. It then
		// drops the cached cover data, error messages and background dialog, which the setup
		// screen no longer needs.
		dismissProgressDialog();
		hideView(toLiveInfoLayout);
		if (anchorLive != null) {
			onLiveInfoReady(anchorLive);
		}
		anchorLive = null;
		videoErrorMsg = null;
		audioErrorMsg = null;
		videoCoverUrl = null;
		audioCoverUrl = null;
		backgroundDialog = null;
	}

	@Override
	public void onBackPressed() {
		requestExit();
	}

	@Override
	protected void onLiveError(String msg) {
		AppUtils.toast(msg);
	}

	@Override
	protected void onLiveWarning(String msg) {
		AppUtils.toast(msg);
	}

	@Override
	public void requestExit() {
		super.requestExit();
	}

	@Override
	protected void onExitRequested() {
		showExitConfirm();
	}

	@Override
	protected void onStateCode(Integer code) {
		if (code.intValue() != 0) {
			code.intValue();
		}
	}

	@Override
	protected void onLiveClosed(String msg) {
		// With a message, the stream is paused and a non-cancelable dialog is shown whose button
		// exits with force. The dialog is reused, and its click listener is replaced on every
		// call. Without a message, the screen exits at once.
		if (!TextUtils.isEmpty(msg)) {
			if (messageDialog == null) {
				messageDialog = new MessageDialog(this);
				messageDialog.setCancelable(false);
				messageDialog.setCanceledOnTouchOutside(false);
			}
			messageDialog.setMessage(msg, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					messageDialog.dismiss();
					exitRoom(true);
				}
			});
			// Pausing and showing happen only when the dialog is not already visible, so a second
			// close message only updates the text.
			if (!messageDialog.isShowing()) {
				roomStartLiveFragment.pauseLive();
				messageDialog.show();
			}
		} else {
			exitRoom(true);
		}
	}

	@Override
	public void onLiveInterrupted(String msg) {
		roomStartLiveFragment.pauseLive();
		showTipDialog(msg);
	}

	@Override
	public void switchCamera() {
		roomStartLiveFragment.switchCamera();
	}

	@Override
	public void toggleFlash() {
		roomStartLiveFragment.toggleFlash();
	}

	@Override
	public boolean isFlashOn() {
		if (roomStartLiveFragment == null) {
			return false;
		}
		return roomStartLiveFragment.isFlashOn();
	}

	@Override
	protected void onRoomInfoLoaded(int roomId, String title, String nickname, int appface, RoomHonor honor, int fansNum, int packetState, String startTime) {
		super.onRoomInfoLoaded(roomId, title, nickname, appface, honor, fansNum, packetState, startTime);
		// A positive id is recorded as the current room; 0 or a negative id clears it.
		if (roomId > 0) {
			AppManager.getInstance().setCurrentRoom(roomId);
		} else {
			AppManager.getInstance().clearCurrentRoom();
		}
	}

	
	@Override
	public void showBeautyPanel(boolean show, View anchor) {
		// The popup is built and bound to the live fragment only once.
		if (beautyPopup == null) {
			beautyPopup = new BeautyPopup(this);
			beautyPopup.bindFragment(roomStartLiveFragment);
		}
		// With show false, four setup controls are hidden and a dismiss listener brings them back.
		// With show true, that listener is removed and the controls are left as they are.
		if (show) {
			beautyPopup.setOnDismissListener(null);
		} else {
			beautyPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					replaceCoverButton.setVisibility(View.VISIBLE);
					shareLayout.setVisibility(View.VISIBLE);
					toLiveTypeLayout.setVisibility(View.VISIBLE);
					liveButton.setVisibility(View.VISIBLE);
				}
			});
			replaceCoverButton.setVisibility(View.GONE);
			shareLayout.setVisibility(View.GONE);
			toLiveTypeLayout.setVisibility(View.GONE);
			liveButton.setVisibility(View.GONE);
		}
		beautyPopup.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
	}

	@Override
	public boolean isFrontCamera() {
		if (roomStartLiveFragment != null) {
			return roomStartLiveFragment.isFrontCamera();
		}
		return false;
	}

	@Override
	protected void answerLinkMic(boolean agree, String tuid) {
		// Agree and deny use separate endpoints. A result of 1 refreshes the link-mic state with
		// null arguments; any other result shows the server message.
		String url = ApiUrls.buildUrl(agree ? "/live/linkmic/agree" : "/live/linkmic/deny");
		HashMap<String, String> params = AppUtils.createParams();
		params.put("tuid", tuid);
		HttpRequests.post(url, new RequestParams(params), new JsonResponseHandler(HttpBaseResponse.class) {
			@Override
			public void onSuccess(HttpBaseResponse response) {
				if (response.getResult() == 1) {
					if(roomStartLiveFragment != null) {
						roomStartLiveFragment.refreshLinkMic(null, null);
					}
				} else {
					AppUtils.toast(response.getMsg());
				}
			}

			public void onFailure(Throwable error) {
				AppUtils.toast(getString(R.string.fail_to_net));
			}

		});
	}

	@Override
	protected void startLinkMic(String tuid, String url) {
		if(roomStartLiveFragment != null) {
			roomStartLiveFragment.startLinkMic(tuid, url);
		}
	}

	@Override
	protected void stopLinkMic() {
		if(roomStartLiveFragment != null) {
			roomStartLiveFragment.stopLinkMic();
		}
	}

	private void showExitConfirm() {
		// The dialog is built once and reused; confirming calls exitRoom with force false so the
		// end-live summary can be fetched.
		if (exitDialog == null) {
			exitDialog = new CommonDialog(this);
			exitDialog.setCancelable(false);
			exitDialog.setCanceledOnTouchOutside(false);
			exitDialog.setMessage("你确认退出直播吗?");
			exitDialog.setPositiveButton(getResources().getString(R.string.btn_ok), v -> {
					exitDialog.dismiss();
					exitRoom(false);
			});
			exitDialog.setNegativeButton(getResources().getString(R.string.btn_cancel), v -> exitDialog.dismiss());
		}
		if (!exitDialog.isShowing()) {
			exitDialog.show();
		}
	}

	private void exitRoom(boolean force) {
		// If no live started, the screen just finishes. Otherwise the stream is stopped first. A
		// non-forced exit with a network type other than -1 fetches the summary; a forced exit or
		// no network leaves and finishes without a summary.
		if (isLiveStarted) {
			roomStartLiveFragment.stopLive(null);
			if (!force && NetworkUtils.getNetType(this) != -1) {
				requestEndLive();
			} else {
				leaveRoom();
				finish();
			}
		} else {
			finish();
		}
	}

	public void requestEndLive() {
		// The endpoint follows the current mode. On result 1 with data, the room is left and the
		// summary is shown, and this method does not finish the activity. On failure only a toast
		// appears, although the stream was already stopped by exitRoom.
		loading();
		final String url = ApiUrls.buildUrl(RoomLiveManager.getInstance().isVideoLive() ? "/live/room/on_wheat" : "/live/liveradio/on_wheat");
		HashMap<String, String> params = AppUtils.createParams();
		HttpRequests.post(url, new RequestParams(params), new JsonResponseHandler(EndLiveTipsResponse.class) {
			@Override
			public void onSuccess(HttpBaseResponse response) {
				dismissProgressDialog();
				if (response.getResult() == 1) {
					EndLiveTipsResponse endLiveResponse = (EndLiveTipsResponse) response;
					if(endLiveResponse.getData() != null) {
						EndLiveTipsResponse.EndLiveTips tips = endLiveResponse.getData();
						if (tips != null) {
							leaveRoom();
							showEndLiveTips(tips);
						}
					}
				} else {
					AppUtils.toast(response.getMsg());
				}
			}

			public void onFailure(Throwable error) {
				dismissProgressDialog();
				AppUtils.toast(getString(R.string.fail_to_net));
			}

		});
	}

	public void showEndLiveTips(EndLiveTipsResponse.EndLiveTips tips) {
		EndLiveDialog endLiveDialog = new EndLiveDialog(this);
		endLiveDialog.setCancelable(false);
		endLiveDialog.setCanceledOnTouchOutside(false);
		endLiveDialog.setOwner(this);
		// Live time is treated as seconds and formatted by formatTime.
		endLiveDialog.setLiveTime(formatTime(Integer.valueOf(tips.getLive_time())));
		endLiveDialog.setCashNum(String.valueOf(tips.getCash_num()));
		endLiveDialog.setGoldNum(String.valueOf(tips.getGold_num()));
		endLiveDialog.setFansNum(String.valueOf(tips.getFans_num()));
		endLiveDialog.setViewNum(String.valueOf(tips.getView_num()));
		endLiveDialog.show();
		// A reward dialog is shown on top of the summary whenever cash or gold is above 0.
		if(tips.getCash_num() > 0 || tips.getGold_num() > 0) {
			RewardDialog rewardDialog = new RewardDialog(RoomStartLiveActivity.this, tips.getCash_num(), tips.getGold_num());
			rewardDialog.show();
		}
	}

	/**
	 * Values of 0 or below give "00:00". For 125, minute is 2, which gives "02:05". For 3725,
	 * minute is 62 and hour is 1, then minute becomes 2 and second 3725-3600-120 = 5, giving
	 * "01:02:05". From 360000 seconds (hour 100) on, the result is capped at "99:59:59".
	 */
	private String formatTime(int second) {
		if (second <= 0) {
			return "00:00";
		}
		int minute = second / 60;
		if (minute < 60) {
			second = second % 60;
			return this.pad2(minute) + ":" + this.pad2(second);
		}
		int hour = minute / 60;
		if (hour > 99) {
			return "99:59:59";
		}
		minute = minute % 60;
		second = second - hour * 3600 - minute * 60;
		return this.pad2(hour) + ":" + this.pad2(minute) + ":" + this.pad2(second);
	}

	private String pad2(int value) {
		// Only 0 to 9 gain a leading zero; negative values are returned unpadded.
		if (value >= 0 && value < 10) {
			return "0" + Integer.toString(value);
		}
		return value + "";
	}
	

	

	private void loadCover() {
		// The first visit to a mode fetches its cover. Later visits redraw the cached URL. After a
		// refused fetch the state is 0, so no new fetch is made; after a network failure the state
		// stays -1 and the next switch retries.
		if (RoomLiveManager.getInstance().isVideoLive()) {
			if (videoCoverState == -1) {
				requestLiveInfo(true);
			} else {
				AppUtils.loadImage(this, videoCoverUrl, R.drawable.default_img_bg, coverView);
			}
		} else {
			if (audioCoverState == -1) {
				requestLiveInfo(false);
			} else {
				AppUtils.loadImage(this, audioCoverUrl, R.drawable.default_img_bg, coverView);
			}
		}
	}

	private void requestLiveInfo(final boolean isVideoLive) {
		loading();
		final String url = ApiUrls.buildUrl(isVideoLive ? "/live/anchor/before_live" : "/live/liveradio/before_live");
		HashMap<String, String> params = AppUtils.createParams();
		HttpRequests.post(url, new RequestParams(params), new JsonResponseHandler(LiveStatusResponse.class) {
			@Override
			public void onSuccess(HttpBaseResponse response) {
				dismissProgressDialog();
				if (response.getResult() == 1) {
					LiveStatusResponse liveStatusResponse = (LiveStatusResponse) response;
					// Both branches cache the URL and state for their mode and set the shared
					// cover. The audio branch also applies the returned background and fills the
					// title when the server sends a room name.
					if (isVideoLive) {
						String liveCover = liveStatusResponse.getData().getCover();
						videoCoverUrl = liveCover;
						videoCoverState = liveStatusResponse.getData().getBg_statue();
						RoomLiveManager.getInstance().setCover(liveCover);
						AppUtils.loadImage(RoomStartLiveActivity.this, liveCover, R.drawable.default_img_bg, coverView);
					} else {
						String liveCover = liveStatusResponse.getData().getCover();
						audioCoverUrl = liveCover;
						audioCoverState = liveStatusResponse.getData().getBg_statue();
						if(roomStartLiveFragment != null) {
							roomStartLiveFragment.setBackground(liveStatusResponse.getData().getBg());
						}
						if (!TextUtils.isEmpty(liveStatusResponse.getData().getRoomname())) {
							titleEdit.setText(liveStatusResponse.getData().getRoomname());
						}
						RoomLiveManager.getInstance().setCover(liveCover);
						AppUtils.loadImage(RoomStartLiveActivity.this, liveCover, R.drawable.default_img_bg, coverView);
					}
				} else {
					// A result other than 1 sets the state to 0 and keeps the message, which
					// checkCanStart later shows in the contact dialog.
					if (isVideoLive) {
						videoCoverState = 0;
						videoErrorMsg = response.getMsg();
					} else {
						audioCoverState = 0;
						audioErrorMsg = response.getMsg();
					}
				}
			}

			public void onFailure(Throwable error) {
				dismissProgressDialog();
				AppUtils.toast(getString(R.string.fail_to_net));
			}

		});
	}

	private void showContactDialog(final String message) {
		// A new dialog is built on each call; its positive button opens customer service.
		final CommonDialog dialog = new CommonDialog(this);
		dialog.setMessage(message);
		dialog.setNegativeButton("取消", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setPositiveButton("联系客服", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				JumpHelper.openCustomerService(RoomStartLiveActivity.this);
			}
		});
		dialog.show();
	}

	private boolean checkCanStart() {
		// Only the error for the currently selected mode blocks; an error for the other mode is
		// ignored.
		if (RoomLiveManager.getInstance().isVideoLive() && !TextUtils.isEmpty(videoErrorMsg)) {
			showContactDialog(videoErrorMsg);
			return false;
		}
		if (RoomLiveManager.getInstance().isAudioLive() && !TextUtils.isEmpty(audioErrorMsg)) {
			showContactDialog(audioErrorMsg);
			return false;
		}
		return true;
	}

	private void startLive() {
		if (!checkCanStart()) {
			return;
		}
		String roomname = null;
		// Audio mode requires a non-empty title, hides the keyboard and sends the background
		// choice. Video sends no room name. The background request's reply is ignored, and it is
		// not ordered against the start request.
		if (RoomLiveManager.getInstance().isAudioLive()) {
			roomname = titleEdit.getText().toString();
			if (TextUtils.isEmpty(roomname)) {
				AppUtils.toast("请添加一个有趣的标题吧~");
				return;
			}
			AppUtils.toggleSoftInput(false, RoomStartLiveActivity.this, titleEdit);
			setAudioBackground();
		}
		requestStartLive(roomname);
	}

	private void setAudioBackground() {
		String url = ApiUrls.buildUrl("/live/liveradio/setbg");
		HashMap<String, String> params = AppUtils.createParams();
		params.put("bgid", audioBgId + "");
		HttpRequests.post(url, new RequestParams(params), new JsonResponseHandler(HttpBaseResponse.class) {
			@Override
			public void onSuccess(HttpBaseResponse response) {
			}

		});
	}
	
	@Override
	public void onRoomEvent(RoomEvent event) {
		super.onRoomEvent(event);
	}

	private void requestStartLive(final String roomname) {
		final String url = ApiUrls.buildUrl(RoomLiveManager.getInstance().isVideoLive() ? "/live/anchor/start_live" : "/live/liveradio/start_live");
		// The loading indicator is not dismissed on success; onMainFragmentReady dismisses it once
		// the main fragment is ready.
		loading();
		HashMap<String, String> params = AppUtils.createParams();
		if (!TextUtils.isEmpty(roomname)) {
			params.put("roomname", roomname);
		}
		HttpRequests.post(url, new RequestParams(params), new JsonResponseHandler(AnchorLiveResponse.class) {
			@Override
			public void onSuccess(HttpBaseResponse response) {
				if (response.getResult() == 1) {
					if (!TextUtils.isEmpty(roomname)) {
						RoomLiveManager.getInstance().setRoomName(roomname);
					}
					// Stored live type: 0 for video, 1 for audio
					AppSession.getInstance().preferences().put("live_type", (RoomLiveManager.getInstance().isVideoLive() ? 0 : 1));
					AnchorLiveResponse anchorLiveResponse = (AnchorLiveResponse) response;
					// Held for onMainFragmentReady, which is reached after addRoomMainFragment
					// below.
					anchorLive = anchorLiveResponse.getData();
					addRoomMainFragment();
				} else {
					dismissProgressDialog();
					AppUtils.toast(response.getMsg());
				}
			}

			public void onFailure(Throwable error) {
				dismissProgressDialog();
				AppUtils.toast(getString(R.string.fail_to_net));
			}

		});
	}
	

	@Override
	public void onCustomMessage(String key, String value) {
	}

	private BackgroundDialog backgroundDialog;
	

	private void onLiveInfoReady(AnchorLiveResponse.AnchorLive anchorLive) {
		// switchShare's index 0 is passed to share as 1 and index 1 as 0, while 2 and 3 pass
		// through unchanged. The chosen index is stored for next time. With no channel selected, 0
		// is stored and entry happens at once.
		if (pendingShareType >= 0) {
			pendingShare = true;
			if (pendingShareType == 0) {
				share(1, null);
			} else if (pendingShareType == 1) {
				share(0, null);
			} else if (pendingShareType == 2) {
				share(2, null);
			} else if (pendingShareType == 3) {
				share(3, null);
			}
			pendingLive = anchorLive;
			AppSession.getInstance().preferences().put("room_share_last_click", pendingShareType);
		} else {
			AppSession.getInstance().preferences().put("room_share_last_click", 0);
			enterLive(anchorLive);
		}
	}

	@Override
	protected void onShareFinished() {
		if (pendingLive != null && pendingShare) {
			enterLive(pendingLive);
			pendingShare = false;
			pendingLive = null;
		}
	}

	private void enterLive(AnchorLiveResponse.AnchorLive anchorLive) {
		// The manager is filled first because roomInfo.init below reads the UID, RTMP URL and chat
		// room id back from it.
		RoomLiveManager.getInstance().setRtmpUrl(anchorLive.getRtmp());
		RoomLiveManager.getInstance().setAppFace(anchorLive.getAppface());
		RoomLiveManager.getInstance().setNickname(anchorLive.getNickname());
		RoomLiveManager.getInstance().setChatRoomId(anchorLive.getChatRoom().getChatRoomid());
		RoomLiveManager.getInstance().setHonor(anchorLive.getHonor());
		roomInfo.init(RoomLiveManager.getInstance().getUid(), RoomLiveManager.getInstance().getRtmpUrl(), RoomLiveManager.getInstance().getChatRoomId());
		// The countdown starts before the room is entered and the stream started, so it overlays
		// the first seconds of the broadcast.
		startCountdown();
		roomInfo.enterRoom();
		
		roomStartLiveFragment.setRoomInfo(RoomLiveManager.getInstance().getRoomId(), anchorLive.getRoomtoken());
		roomStartLiveFragment.startLive();
		// Set after the stream starts so a later exitRoom stops it.
		isLiveStarted = true;
		roomMainFragment.setPreparing(false);
		loadRoomData(null);
	}

	@SuppressLint("HandlerLeak")
	private void startCountdown() {
		countdownImage.setVisibility(View.VISIBLE);
		// Each tick's count picks an image. Ticks 1 to 4 (at 1 to 4 seconds) show countdown4 down
		// to countdown1. Tick 5 stops the timer, hides the image and resets the count to 0.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				if (countdown == 1) {
					countdownImage.setImageResource(R.drawable.countdown4);
				} else if (countdown == 2) {
					countdownImage.setImageResource(R.drawable.countdown3);
				} else if (countdown == 3) {
					countdownImage.setImageResource(R.drawable.countdown2);
				} else if (countdown == 4) {
					countdownImage.setImageResource(R.drawable.countdown1);
				} else if (countdown == 5) {
					stopCountdown();
					countdownImage.setVisibility(View.GONE);
					countdown = 0;
				}
				super.handleMessage(msg);
			}
		};
		countdownTimer = new Timer();
		task = new TimerTask() {
			public void run() {
				countdown++;
				Message message = new Message();
				message.what = countdown;
				// The Timer runs on its own thread. Once onDestroy has nulled handler, any later
				// ticks are dropped here; the local copy keeps it from changing between check and use.
				Handler current = handler;
				if (current != null) {
					current.sendMessage(message);
				}
			}
		};
		// The first tick comes after 1000 ms, then one every 1000 ms.
		countdownTimer.schedule(task, 1000, 1000);
	}

	private void stopCountdown() {
		// Does nothing when no countdown runs, so both the fifth tick and onDestroy can call it.
		if (countdownTimer != null) {
			countdownTimer.cancel();
		}
		if (task != null) {
			task.cancel();
		}
		countdownTimer = null;
		task = null;
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 10055 matches the request sent from the replace-cover button. The new cover is stored for
		// the live type that is currently selected.
		if (requestCode == 10055) {
			if (resultCode == RESULT_OK) {
				String coverPath = data.getStringExtra("live_cover_path");
				if (!TextUtils.isEmpty(coverPath)) {
					if (RoomLiveManager.getInstance().isVideoLive()) {
						videoCoverUrl = coverPath;
						// The state falls back to 0 if the result omits it; the cover is redrawn
						// with no placeholder.
						videoCoverState = data.getIntExtra("live_cover_state", 0);
					} else {
						audioCoverUrl = coverPath;
						audioCoverState = data.getIntExtra("live_cover_state", 0);
					}
					AppUtils.loadImage(this, coverPath, 0, coverView);
				}
			}
		}
	}

	private NetStateUtil.NetStateListener netStateListener = new NetStateUtil.NetStateListener() {

		@Override
		public void onNetStateChanged(int state) {
			// No network only shows a toast. On mobile data, a previous approval only shows a
			// toast; otherwise the stream pauses until the anchor answers. Other states are
			// ignored.
			switch (state) {
			case NetStateUtil.NO_NETWORK:
				AppUtils.toast("没有监测到网络,请检查网络连接");
				break;
			case NetStateUtil.MOBILE:
				if (LiveFlags.mobileDataAllowed) {
					AppUtils.toast("正在使用手机流量直播");
					return;
				}
				roomStartLiveFragment.pauseLive();
				showConfirmDialog(false, "您目前处于非WIFI环境，是否继续？", "确定", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The approval is stored in a static flag, so later mobile-data changes
						// and start taps do not ask again.
						LiveFlags.mobileDataAllowed = true;
						roomStartLiveFragment.resumeLive();
					}
				}, "取消", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Declining exits with force false, which tries to fetch the end-live
						// summary when a live had started.
						exitRoom(false);
					}
				});
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tolive_info_layout) {
			// Tapping the panel background hides the keyboard opened by the title field.
			AppUtils.toggleSoftInput(false, RoomStartLiveActivity.this, titleEdit);
		} else if (id == R.id.tolive_btn) {
			// A fast second tap is ignored so the start request is not sent twice.
			if(DoubleUtils.isFastDoubleClick()) {
				return;
			}
			// Without any network, startLive still runs and the request reports the network
			// failure. On a non-Wi-Fi connection, the first start asks for approval and calls
			// startLive only on confirmation.
			if (NetworkUtils.isNetworkAvailable(this)) {
				if (!NetworkUtils.isWifi(this)) {
					if (!LiveFlags.mobileDataAllowed) {
						showConfirmDialog(false, "您目前处于非WIFI环境，是否继续？", "确定", new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								LiveFlags.mobileDataAllowed = true;
								startLive();
							}
						}, "取消", new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								exitRoom(false);
							}
						});
						return;
					} else {
						AppUtils.toast("正在使用手机流量直播");
					}
				}
			}
			startLive();
		} else if (id == R.id.tolive_camera) {
			roomStartLiveFragment.switchCamera();
		} else if (id == R.id.tolive_replace_cover) {
			// Cover replacement is blocked by the same error check as starting. The current mode's
			// cover and state are passed, and the result returns through onActivityResult with
			// request code 10055.
			if (!checkCanStart()) {
				return;
			}
			Intent intent = new Intent(this, ReplaceLiveCoverActivity.class);
			if (RoomLiveManager.getInstance().isVideoLive()) {
				intent.putExtra("live_cover_url", videoCoverUrl);
				intent.putExtra("live_cover_state", videoCoverState);
			} else {
				intent.putExtra("live_cover_url", audioCoverUrl);
				intent.putExtra("live_cover_state", audioCoverState);
			}
			startActivityForResult(intent, 10055);
		} else if (id == R.id.tolive_back) {
			// The back button finishes directly, unlike the system back key, which asks for
			// confirmation through requestExit.
			finish();
		} else if (id == R.id.tolive_share_pyq) {
			switchShare(0);
		} else if (id == R.id.tolive_share_wechat) {
			switchShare(1);
		} else if (id == R.id.tolive_share_qq) {
			switchShare(2);
		} else if (id == R.id.tolive_share_qzone) {
			switchShare(3);
		} else if (id == R.id.tolive_beauty_btn) {
			// Passing false hides the setup controls while the beauty panel is open.
			showBeautyPanel(false, findViewById(R.id.tolive_info_layout));
		} else if (id == R.id.tolive_type_video) {
			// The switch runs only when the mode actually changes, avoiding a redundant cover
			// reload.
			if (RoomLiveManager.getInstance().isAudioLive()) {
				switchLiveType(true);
			}
		} else if (id == R.id.tolive_type_audio) {
			if (RoomLiveManager.getInstance().isVideoLive()) {
				switchLiveType(false);
			}
		} else if (id == R.id.tolive_audio_bg) {
			if (!checkCanStart()) {
				return;
			}
			// Built once and reused; onMainFragmentReady clears it after the live starts.
			if (backgroundDialog == null) {
				backgroundDialog = new BackgroundDialog(RoomStartLiveActivity.this);
				backgroundDialog.setOnBackgroundSelectedListener(new BackgroundDialog.OnBackgroundSelectedListener() {

					@Override
					public void onBackgroundSelected(int id, String url) {
						audioBgId = id;
						if(roomStartLiveFragment != null) {
							roomStartLiveFragment.setBackground(url);
						}
					}
				});
			}
			backgroundDialog.show();
		}
	}

	private void switchLiveType(boolean video) {
		// The manager type is set before loadCover runs so that the cover, title and background
		// match the new mode. The fragment is told of the change when it exists.
		if (video) {
			RoomLiveManager.getInstance().setLiveType(LiveType.video);
			typeVideoView.setBackgroundResource(R.drawable.shape_rect_corners_15_white);
			typeVideoView.setTextColor(getResources().getColor(R.color.black_light_333333));
			typeAudioView.setBackgroundResource(R.color.transparent);
			typeAudioView.setTextColor(getResources().getColor(com.luck.picture.lib.R.color.white));

			cameraButton.setVisibility(View.VISIBLE);
			beautyButton.setVisibility(View.VISIBLE);
			titleEdit.setVisibility(View.GONE);
			audioBgButton.setVisibility(View.GONE);
			if(roomStartLiveFragment != null) {
				roomStartLiveFragment.onLiveTypeChanged();
			}
		} else {
			RoomLiveManager.getInstance().setLiveType(LiveType.audio);
			typeVideoView.setBackgroundResource(R.color.transparent);
			typeVideoView.setTextColor(getResources().getColor(com.luck.picture.lib.R.color.white));
			typeAudioView.setBackgroundResource(R.drawable.shape_rect_corners_15_white);
			typeAudioView.setTextColor(getResources().getColor(R.color.black_light_333333));
			
			cameraButton.setVisibility(View.GONE);
			beautyButton.setVisibility(View.GONE);
			titleEdit.setVisibility(View.VISIBLE);
			audioBgButton.setVisibility(View.VISIBLE);
			if(roomStartLiveFragment != null) {
				roomStartLiveFragment.onLiveTypeChanged();
			}
		}
		loadCover();
	}

	private void switchShare(int type) {
		// Tapping the selected channel clears the selection (-1). Any other tap resets all four
		// icons and highlights only the new one. For example, with 1 selected, tapping 1 gives -1,
		// and tapping 2 selects 2.
		if (pendingShareType == type) {
			if (type == 0) {
				sharePyq.setImageResource(R.drawable.room_pyq_normal);
			} else if (type == 1) {
				shareWechat.setImageResource(R.drawable.room_wechat_normal);
			} else if (type == 2) {
				shareQq.setImageResource(R.drawable.room_qq_normal);
			} else if (type == 3) {
				shareQzone.setImageResource(R.drawable.room_qzone_normal);
			}
			pendingShareType = -1;
		} else {
			sharePyq.setImageResource(R.drawable.room_pyq_normal);
			shareWechat.setImageResource(R.drawable.room_wechat_normal);
			shareQq.setImageResource(R.drawable.room_qq_normal);
			shareQzone.setImageResource(R.drawable.room_qzone_normal);
			if (type == 0) {
				sharePyq.setImageResource(R.drawable.room_pyq_click);
			} else if (type == 1) {
				shareWechat.setImageResource(R.drawable.room_wechat_click);
			} else if (type == 2) {
				shareQq.setImageResource(R.drawable.room_qq_click);
			} else if (type == 3) {
				shareQzone.setImageResource(R.drawable.room_qzone_click);
			}
			pendingShareType = type;
		}
	}
	private void hideView(final View view) {
		view.setVisibility(View.GONE);
	}
}
