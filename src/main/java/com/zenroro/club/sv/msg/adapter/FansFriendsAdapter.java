/*
 * Binds a list of FansFriends records to rows of a shared item layout, and lets the user follow or
 * unfollow from each row. getView reuses rows through FansViewHolder and fills them in. Each row
 * gets the avatar, nickname, sex and age, levels, intro, a state icon and a strip of honor icons,
 * and its click container gets a tap handler. A tap calls requestFollow, which posts to the follow
 * or cancel-follow endpoint. When the result is 1, it rewrites the record's follow flag in the
 * shared list and calls notifyDataSetChanged, so the next getView pass redraws the icon from the
 * updated record.
 */
package com.zenroro.club.sv.msg.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.bean.FansFriends;
import com.zenroro.club.sv.bean.HonorRoom;
import com.zenroro.club.sv.common.api.ApiUrls;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.net.HttpRequests;
import com.zenroro.club.sv.common.net.JsonResponseHandler;
import com.zenroro.club.sv.utils.AppUtils;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.xianmoliao.wtmljy.R;

import java.util.List;
import java.util.Map;

public class FansFriendsAdapter extends BaseAdapter {

    /**
     * Kept by reference from the constructor, so requestFollow changes records in the caller's own
     * list; getCount reports a null list as zero rows.
     */
    private List<FansFriends> friends;
    private Context context;

    public FansFriendsAdapter(List<FansFriends> friends, Context context) {
        this.friends = friends;
        this.context = context;
    }

    @Override
    public int getCount() {
        return friends != null ? friends.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return friends.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so ids move when the list is reordered.
        return i;
    }

    @Override
    public View getView(final int i, View v, ViewGroup viewGroup) {
        FansViewHolder viewHolder;
        // A null convertView means a new row: inflate it and attach a holder as its tag; a reused
        // row returns its holder from the tag instead.
        if (v == null) {
            v = LayoutInflater.from(context).inflate(R.layout.follow_fans_item_layout, null);
            viewHolder = new FansViewHolder(v);
            v.setTag(viewHolder);
        } else {
            viewHolder = (FansViewHolder) v.getTag();
        }
        final FansFriends friend = this.friends.get(i);
        Glide.
                with(context).
                load(friend.getAppface()).
                apply(new RequestOptions().
                        transform(new com.bumptech.glide.c.d.a.i()).
                        placeholder(0).
                        dontAnimate().diskCacheStrategy(com.bumptech.glide.c.b.i.d)).
                into(viewHolder.portrait);
        viewHolder.nickname.setText(friend.getNickname());
        // Reused rows keep their last text color, so both branches set one. The honor color goes
        // through Color.parseColor, which throws IllegalArgumentException on a string it cannot
        // parse.
        if (friend.getHonor() != null && !TextUtils.isEmpty(friend.getHonor().getColor())) {
            viewHolder.nickname.setTextColor(Color.parseColor(friend.getHonor().getColor()));
        } else {
            viewHolder.nickname.setTextColor(Color.BLACK);
        }
        AppUtils.bindSexAndAge(viewHolder.age, friend.getSex(), friend.getAge());
        AppUtils.bindLevel(viewHolder.level, friend.getSex(), friend.getWealthLevel(), friend.getCharmLevel());
        viewHolder.sign.setText(friend.getIntro());
        viewHolder.state.setVisibility(View.VISIBLE);
        // Follow value 0 shows the add icon; any other value, including 1 after a successful
        // follow, shows the match icon.
        if (friend.getFollow() == 0) {
            viewHolder.state.setImageResource(R.drawable.follow_fans_add);
        } else {
            viewHolder.state.setImageResource(R.drawable.follow_fans_match);
        }
        viewHolder.clickContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener reads the record when tapped, not when bound, so it sees a flag
                // changed by an earlier request. A value of 1 ignores the tap, 0 sends a follow
                // request, and any other value sends a cancel request.
                if (friend.getFollow() == 1) {
                    return;
                }
                if (friend.getFollow() == 0) {
                    requestFollow(true, friend);
                } else {
                    requestFollow(false, friend);
                }
            }
        });
        // The honor strip is shown only when the record has an honor with a non-empty list;
        // otherwise it is hidden.
        if (friend.getHonor() != null && friend.getHonor().getU() != null && friend.getHonor().getU().size() > 0) {
            viewHolder.honorContainer.setVisibility(View.VISIBLE);
            // A reused row still holds the icons of the friend it showed before, and without this
            // clear each bind would add more icons to them.
            viewHolder.honorContainer.removeAllViews();
            for (HonorRoom room : friend.getHonor().getU()) {
                // Each icon slot is half the room's width in dp by 15 dp tall, with a 4 dp gap on
                // the right; a width of 60 gives a 30 x 15 dp slot.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ScreenUtil.dip2px(room.getWidth() / 2), ScreenUtil.dip2px(15f));
                layoutParams.rightMargin = ScreenUtil.dip2px(4);
                ImageView iv = new ImageView(context);
                iv.setLayoutParams(layoutParams);
                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // Loading through the application context ties these requests to the application's
                // lifecycle, not to the screen that hosts the list.
                Glide.with(context.getApplicationContext()).
                        load(ApiUrls.buildHonorIconUrl("user", room.getHid())).
                        into(iv);
                viewHolder.honorContainer.addView(iv);
            }
        } else {
            viewHolder.honorContainer.setVisibility(View.GONE);
        }
        return v;
    }

    /**
     * Caches the row's child views, found once per inflated row, so reused rows skip findViewById.
     */
    class FansViewHolder {
        ImageView portrait;
        TextView nickname;
        TextView age;
        TextView level;
        ImageView state;
        TextView sign;
        LinearLayout clickContainer;
        LinearLayout honorContainer;

        public FansViewHolder(View v) {
            portrait = (ImageView) v.findViewById(R.id.follow_and_fans_item_portrait);
            nickname = (TextView) v.findViewById(R.id.follow_and_fans_item_nickname);
            age = (TextView) v.findViewById(R.id.follow_and_fans_item_age);
            level = (TextView) v.findViewById(R.id.follow_and_fans_item_level);
            state = (ImageView) v.findViewById(R.id.follow_and_fans_item_state);
            sign = (TextView) v.findViewById(R.id.follow_and_fans_item_sign);
            clickContainer = (LinearLayout) v.findViewById(R.id.click_container);
            honorContainer = (LinearLayout) v.findViewById(R.id.follow_list_honor);
        }
    }

    /**
     * Sends a follow request when follow is true and a cancel request when it is false, keyed by
     * the friend's uid. The record is changed only after the server answers.
     */
    private void requestFollow(final boolean follow, final FansFriends friend) {
        Map<String, String> map = AppUtils.createParams();
        String followUrl = "";
        if (follow) {
            followUrl = ApiUrls.buildUrl("/live/fans/follow");
        } else {
            followUrl = ApiUrls.buildUrl("/live/fans/cancel_follow");
        }
        map.put("follow_uid", friend.getUid());
        HttpRequests.post(followUrl, new RequestParams(map), new JsonResponseHandler(HttpBaseResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                // A null response or a result other than 1 leaves the flag unchanged; the list is
                // redrawn in either case.
                if (response != null) {
                    if (response.getResult() == 1) {
                        if (follow) {
                            friend.setFollow(1);
                        } else {
                            friend.setFollow(0);
                        }
                    }
                }
                notifyDataSetChanged();
            }

            @Override
            public void onFailure(Throwable error) {
                // On a network failure only a toast is shown; the record and the row stay as they
                // were.
                AppUtils.showToast(context.getString(R.string.fail_to_net));
            }
        });
    }
}
