/*
 * Binds a list of FollowFriends records to rows of the same item layout used for fans. Each row
 * shows the avatar, nickname, sex and age, levels, intro and honor icons, and is display only.
 * getView reuses rows through FollowViewHolder and reads each record on every bind, so changes to
 * the shared list show after notifyDataSetChanged. No tap handler is attached, and the state icon
 * depends on the record's isfans flag.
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
import com.zenroro.club.sv.bean.FollowFriends;
import com.zenroro.club.sv.bean.HonorRoom;
import com.zenroro.club.sv.common.api.ApiUrls;
import com.zenroro.club.sv.utils.AppUtils;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.xianmoliao.wtmljy.R;

import java.util.List;

public class FollowFriendsAdapter extends BaseAdapter {

    /**
     * Kept by reference from the constructor; getCount reports a null list as zero rows.
     */
    private List<FollowFriends> friends;
    private Context context;

    public FollowFriendsAdapter(List<FollowFriends> friends, Context context) {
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
    public View getView(int i, View v, ViewGroup viewGroup) {
        FollowViewHolder viewHolder;
        // A null convertView means a new row: inflate it and attach a holder as its tag; a reused
        // row returns its holder from the tag instead.
        if (v == null) {
            v = LayoutInflater.from(context).inflate(R.layout.follow_fans_item_layout, null);
            viewHolder = new FollowViewHolder(v);
            v.setTag(viewHolder);
        } else {
            viewHolder = (FollowViewHolder) v.getTag();
        }
        final FollowFriends friend = this.friends.get(i);
        Glide.
                with(context).
                load(friend.getAppface()).
                apply(new RequestOptions().
                        transform(new com.bumptech.glide.c.d.a.i()).
                        placeholder(0).
                        dontAnimate().diskCacheStrategy(com.bumptech.glide.c.b.i.d)).
                into(viewHolder.portrait);
        viewHolder.nickname.setText(friend.getNickname());
        // Reused rows keep their last text color, so both branches set one. Color.parseColor
        // throws IllegalArgumentException on a color string it cannot parse.
        if (friend.getHonor() != null && !TextUtils.isEmpty(friend.getHonor().getColor())) {
            viewHolder.nickname.setTextColor(Color.parseColor(friend.getHonor().getColor()));
        } else {
            viewHolder.nickname.setTextColor(Color.BLACK);
        }
        AppUtils.bindSexAndAge(viewHolder.age, friend.getSex(), friend.getAge());
        AppUtils.bindLevel(viewHolder.level, friend.getSex(), friend.getWealthLevel(), friend.getCharmLevel());
        viewHolder.sign.setText(friend.getIntro());
        // An isfans value of 0 hides the state icon; any other value shows the match icon. Both
        // branches set visibility because a reused row may still be in the other state.
        if (friend.getIsfans() == 0) {
            viewHolder.state.setVisibility(View.GONE);
        } else {
            viewHolder.state.setVisibility(View.VISIBLE);
            viewHolder.state.setImageResource(R.drawable.follow_fans_match);
        }

        // The honor strip is shown only when the record has an honor with a non-empty list.
        if (friend.getHonor() != null && friend.getHonor().getU() != null && friend.getHonor().getU().size() > 0) {
            viewHolder.honorContainer.setVisibility(View.VISIBLE);
            // Clears icons left by the friend this reused row showed before; without this, each
            // bind would add to them.
            viewHolder.honorContainer.removeAllViews();
            for (HonorRoom room : friend.getHonor().getU()) {
                // Each slot is half the room's width in dp by 15 dp tall, plus a 4 dp right gap; a
                // width of 60 gives 30 x 15 dp.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ScreenUtil.dip2px(room.getWidth() / 2), ScreenUtil.dip2px(15f));
                layoutParams.rightMargin = ScreenUtil.dip2px(4);
                ImageView iv = new ImageView(context);
                iv.setLayoutParams(layoutParams);
                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // These loads are tied to the application's lifecycle, not to the screen that
                // hosts the list.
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
     * Looks up the layout's views once per inflated row. The layout's click container is not bound
     * here, since this list handles no taps.
     */
    class FollowViewHolder {
        ImageView portrait;
        TextView nickname;
        TextView age;
        TextView level;
        ImageView state;
        TextView sign;
        LinearLayout honorContainer;

        public FollowViewHolder(View v) {
            portrait = (ImageView) v.findViewById(R.id.follow_and_fans_item_portrait);
            nickname = (TextView) v.findViewById(R.id.follow_and_fans_item_nickname);
            age = (TextView) v.findViewById(R.id.follow_and_fans_item_age);
            level = (TextView) v.findViewById(R.id.follow_and_fans_item_level);
            state = (ImageView) v.findViewById(R.id.follow_and_fans_item_state);
            sign = (TextView) v.findViewById(R.id.follow_and_fans_item_sign);
            honorContainer = (LinearLayout) v.findViewById(R.id.follow_list_honor);
        }
    }

}
