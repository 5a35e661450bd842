/*
 * Feeds a RecyclerView strip of PageJumpModel entries, each drawn in one of three ways: a featured
 * entry with a type, a user entry with a uid, or a trailing view-all entry with neither. setItems
 * copies the caller's list, adds the view-all entry when there are eight or more, and clears the
 * pause flag. Binding goes through bindHolder into ViewHolder.bind, which stops the holder's old
 * animations, fills the views and sets the tap target. A featured entry with several tags runs a
 * loop in startTagCycle. A shrink swaps the tag label and icon at its midpoint, then a pulse
 * plays, and the pulse's end moves to the next tag and starts again.
 */
package com.zenroro.club.sv.msg.adapter;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zenroro.club.sv.bean.PageJumpModel;
import com.zenroro.club.sv.common.navigation.JumpHelper;
import com.zenroro.club.sv.common.utils.CrashReporter;
import com.zenroro.club.sv.newlike.activity.NewLikeMyActivity;
import com.zenroro.club.sv.utils.AppUtils;
import com.zenroro.club.sv.utils.stats.StatsLogger;
import com.xianmoliao.wtmljy.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MsgTopAdapter extends RecyclerView.Adapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * The adapter's own copy of the caller's list, plus the view-all entry when one is added.
     */
    private List<PageJumpModel> items;
    /**
     * Checked only when a tag loop re-enters startTagCycle. Setting it therefore stops a running
     * loop after its current pulse ends, not at once; setItems clears it.
     */
    private boolean animationPaused;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder returns only this adapter's ViewHolder, built
        // by createHolder.
        bindHolder((ViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public MsgTopAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        items = new ArrayList<>();
    }

    public void setItems(List<PageJumpModel> items) {
        setAnimationPaused(false);
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        // Copying into the owned list means later changes to the caller's list are not seen until
        // setItems runs again.
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
            // With exactly 8 entries the strip has 9 positions, the last being view-all; with 7 it
            // has 7 and no view-all.
            if (this.items.size() >= 8) {
                // trailing entry without uid and type is shown as the "view all" item
                PageJumpModel viewAllItem = new PageJumpModel();
                viewAllItem.setUid("");
                viewAllItem.setType(null);

                this.items.add(viewAllItem);
            }
        }
        notifyDataSetChanged();
    }

    public void setAnimationPaused(boolean paused) {
        animationPaused = paused;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void bindHolder(ViewHolder holder, int position) {
        holder.bind(items.get(position), position);
    }

    public ViewHolder createHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false applies the parent's layout params while
        // leaving RecyclerView to add the view.
        View root = inflater.inflate(R.layout.msg_top_item_layout, parent, false);
        ViewHolder holder = new ViewHolder(root);
        holder.photo = (SimpleDraweeView) root.findViewById(R.id.msg_top_item_photo);
        holder.defaultPhoto = (SimpleDraweeView) root.findViewById(R.id.msg_top_item_photo_default);
        holder.tagRing = (ImageView) root.findViewById(R.id.msg_top_item_tag_ring);
        holder.tagText = (TextView) root.findViewById(R.id.msg_top_item_tag_text);
        holder.title = (TextView) root.findViewById(R.id.msg_top_item_title);
        holder.subtitle = (TextView) root.findViewById(R.id.msg_top_item_subtitle);
        holder.allButton = root.findViewById(R.id.msg_top_item_all);
        return holder;
    }

    /**
     * One strip cell. Besides its views it holds the tag loop's state: the bound position, the tag
     * list, the current tag index and the two animators.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView photo;
        SimpleDraweeView defaultPhoto;
        ImageView tagRing;
        TextView tagText;
        TextView title;
        TextView subtitle;
        View allButton;
        /**
         * Set on each bind. A delayed tag swap compares it with the position it was started for,
         * and skips the swap if the holder has been rebound to another position.
         */
        int position;
        /**
         * Shared by bind, the tap listener and the animation callbacks; tagIndex is the tag the
         * loop is on.
         */
        List<PageJumpModel.Tag> tags;
        int tagIndex;
        ObjectAnimator pulseAnimator;
        ObjectAnimator shrinkAnimator;

        /**
         * The pulse dips the photo to 82% scale and back; the shrink folds it to zero and back,
         * which hides the image swap at its midpoint.
         */
        PropertyValuesHolder pulseScaleX = PropertyValuesHolder.ofFloat("scaleX", 1F, .82F, 1F);
        PropertyValuesHolder pulseScaleY = PropertyValuesHolder.ofFloat("scaleY", 1F, .82F, 1F);
        PropertyValuesHolder shrinkScaleX = PropertyValuesHolder.ofFloat("scaleX", 1F, 0F, 1F);
        PropertyValuesHolder shrinkScaleY = PropertyValuesHolder.ofFloat("scaleY", 1F, 0F, 1F);

        public ViewHolder(View itemView) {
            super(itemView);
        }

        void bind(final PageJumpModel model, final int position) {
            try {
                this.position = position;
                // Animators belong to the holder, not the entry. A reused holder stops and drops
                // them so that a fresh loop is built for the new entry's tags.
                if (pulseAnimator != null) {
                    if (pulseAnimator.isRunning()) {
                        pulseAnimator.cancel();
                    }
                    pulseAnimator = null;
                }
                if (shrinkAnimator != null) {
                    if (shrinkAnimator.isRunning()) {
                        shrinkAnimator.cancel();
                    }
                    shrinkAnimator = null;
                }
                // A non-empty type marks a featured entry; an empty or null type falls to the user
                // or view-all branch below.
                if (!TextUtils.isEmpty(model.getType())) {
                    title.setVisibility(View.VISIBLE);
                    subtitle.setVisibility(View.VISIBLE);
                    allButton.setVisibility(View.GONE);

                    if (!TextUtils.isEmpty(model.getTitle())) {
                        title.setText(model.getTitle());
                    } else {
                        title.setText("");
                    }

                    if (!TextUtils.isEmpty(model.getSubtitle())) {
                        subtitle.setText(model.getSubtitle());
                    } else {
                        subtitle.setText("");
                    }

                    // Resets the ring, the tag background and the scale, because a reused holder
                    // may have shown a user entry or stopped mid-animation.
                    tagRing.setVisibility(View.GONE);
                    tagText.setBackgroundResource(R.drawable.shape_rect_corners_9_main);
                    photo.setScaleX(1);
                    photo.setScaleY(1);

                    tags = model.getList();
                    if (tags != null && tags.size() > 0) {
                        if (tags.size() > 1) {
                            // The loop starts at a random tag: with 3 tags the first one shown is
                            // index 0, 1 or 2, and the cycle goes on from there with wrap-around.
                            tagIndex = new Random().nextInt(tags.size());
                            AppUtils.loadImage(photo, tags.get(tagIndex).getIcon());
                            startTagCycle(position);
                        } else {
                            AppUtils.loadImage(photo, tags.get(0).getIcon());
                            String tag = tags.get(0).getTag();
                            if (!TextUtils.isEmpty(tag)) {
                                tagText.setVisibility(View.VISIBLE);
                                tagText.setText(tag);
                            } else {
                                tagText.setVisibility(View.INVISIBLE);
                            }
                        }
                    } else {
                        // With no tags, the entry's own icon and tag are shown without animation.
                        AppUtils.loadImage(photo, model.getIcon());
                        if (!TextUtils.isEmpty(model.getTag())) {
                            tagText.setVisibility(View.VISIBLE);
                            tagText.setText(model.getTag());
                        } else {
                            tagText.setVisibility(View.INVISIBLE);
                        }
                    }

                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (model.getType() != null) {
                                if (model.getType().equals("live")) {
                                    String roomid = null;
                                    // tagIndex moves with the loop, so a tap opens the room of the
                                    // tag the loop is on. The size check keeps a short or null
                                    // list from being indexed.
                                    if (tags != null && tags.size() > tagIndex) {
                                        roomid = tags.get(tagIndex).getRoomid();
                                    }
                                    StatsLogger.logEvent("", "");
                                    JumpHelper.jumpByType(new WeakReference<Context>(context), "recommend_live", roomid);
                                } else {
                                    JumpHelper.jumpByType(new WeakReference<Context>(context), model.getUri_type(), model.getUri_url());

                                    if ("".equals(model.getUri_type()))
                                        StatsLogger.logEvent("", "");
                                    else if ("videopa".equals(model.getUri_type()))
                                        StatsLogger.logEvent("", "");

                                }
                            }
                        }
                    });

                } else {
                    // An empty uid here means the view-all entry, which includes the one setItems
                    // adds with type null and uid empty.
                    if (TextUtils.isEmpty(model.getUid())) {
                        AppUtils.loadImageResource(photo, R.drawable.view_all_icon);

                        photo.setScaleX(1);
                        photo.setScaleY(1);

                        tagText.setVisibility(View.INVISIBLE);
                        tagRing.setVisibility(View.GONE);

                        title.setVisibility(View.GONE);
                        subtitle.setVisibility(View.GONE);
                        allButton.setVisibility(View.VISIBLE);

                    } else {
                        title.setVisibility(View.VISIBLE);
                        subtitle.setVisibility(View.VISIBLE);
                        allButton.setVisibility(View.GONE);

                        AppUtils.loadImage(photo, model.getAppface_webp());

                        photo.setScaleX(1);
                        photo.setScaleY(1);

                        if (!TextUtils.isEmpty(model.getNickname())) {
                            title.setText(model.getNickname());
                        } else {
                            title.setText("");
                        }

                        if (!TextUtils.isEmpty(model.getIntro())) {
                            subtitle.setText(model.getIntro());
                        } else {
                            subtitle.setText("");
                        }

                        // When not live, the tag and its ring show only if the formatted time is
                        // shorter than five characters; otherwise both are hidden.
                        if (model.getIsLive() == 0) {
                            String formatSeconds = AppUtils.formatSeconds(model.getBeforeSecond());
                            if (formatSeconds.length() < 5) {
                                tagText.setText("");
                                tagText.setBackgroundResource(R.drawable.shape_rect_corners_9_07da66);
                                tagRing.setImageResource(R.drawable.shape_oval_stroke_1_5_07da66);
                                tagText.setVisibility(View.VISIBLE);
                                tagRing.setVisibility(View.VISIBLE);
                            } else {
                                tagText.setVisibility(View.INVISIBLE);
                                tagRing.setVisibility(View.GONE);
                            }
                        } else {
                            // Any isLive value other than 0 shows the Live tag, while the tap
                            // below opens the live room only for exactly 1.
                            tagText.setText("Live");
                            tagText.setBackgroundResource(R.drawable.shape_rect_corners_9_ff3473);
                            tagText.setVisibility(View.VISIBLE);
                            tagRing.setVisibility(View.VISIBLE);
                            tagRing.setImageResource(R.drawable.shape_oval_stroke_1_5_ff3473);
                        }
                    }

                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (TextUtils.isEmpty(model.getUid())) {
                                Intent intent = new Intent(context, NewLikeMyActivity.class);
                                context.startActivity(intent);
                            } else {
                                if (model.getIsLive() == 1) {
                                    JumpHelper.jumpToLiveRoom(new WeakReference<Context>(context), model.getUid(), "");
                                } else {
                                    // Integer.valueOf needs the uid to be a decimal integer
                                    // string, or it throws NumberFormatException. This listener
                                    // runs outside bind's try block.
                                    JumpHelper.jumpToUserInfo(context, Integer.valueOf(model.getUid()), model.getAppface_webp());
                                }
                            }
                        }
                    });
                }
            } catch (Exception e) {
                // Any exception while binding is reported and swallowed, so the row can stay
                // partly filled from its previous entry.
                CrashReporter.getInstance().report(e);
            }
        }

        /**
         * One step of the tag loop: a 700 ms shrink, then a 1200 ms pulse played three times
         * (repeat count 2), or about 4.3 s per tag before the index moves on. The position
         * argument is the one the loop was started with.
         */
        private void startTagCycle(int position) {
            // When paused, nothing new starts, so the loop ends here and the current tag stays
            // shown.
            if (animationPaused) {
                if (pulseAnimator != null && pulseAnimator.isRunning()) {
                    pulseAnimator.cancel();
                }
                if (shrinkAnimator != null && shrinkAnimator.isRunning()) {
                    shrinkAnimator.cancel();
                }
                return;
            }

            // Both animators are built once per bind and reused on each step. Their listeners
            // capture the position from the first call.
            if (pulseAnimator == null) {
                pulseAnimator = ObjectAnimator.ofPropertyValuesHolder(photo, pulseScaleX, pulseScaleY).setDuration(1200);
                pulseAnimator.setRepeatCount(2);
                pulseAnimator.setInterpolator(new LinearInterpolator());
                pulseAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Moves to the next tag with wrap-around: with 3 tags, index 2 becomes 3,
                        // which resets to 0.
                        if (tags != null && ++tagIndex >= tags.size()) {
                            tagIndex = 0;
                        }
                        startTagCycle(position);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
            }

            if (shrinkAnimator == null) {
                shrinkAnimator = ObjectAnimator.ofPropertyValuesHolder(photo, shrinkScaleX, shrinkScaleY).setDuration(700);
                shrinkAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The shrink's end hands over to the pulse, and the pulse's end calls back
                        // into startTagCycle, which chains the loop.
                        if (pulseAnimator != null) {
                            pulseAnimator.start();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
            }
            shrinkAnimator.start();

            // The label and icon are read now, before tagIndex moves on, and used by the delayed
            // swap.
            String tagLabel = tags.get(tagIndex).getTag();
            String iconUrl = tags.get(tagIndex).getIcon();

            // preload the next tag's icon into the hidden default photo
            int nextIndex = tagIndex + 1;
            // With 3 tags at index 2, the next index is 3, which wraps to 0.
            nextIndex = nextIndex >= tags.size() ? 0 : nextIndex;
            AppUtils.loadImage(defaultPhoto, tags.get(nextIndex).getIcon());

            // 350 ms is half of the 700 ms shrink, and the shrink's values are symmetric, so the
            // label and icon change while the photo is at scale 0.
            photo.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Skips the swap if the holder has since been bound to another position.
                    if (ViewHolder.this.position != position) {
                        return;
                    }
                    if (!TextUtils.isEmpty(tagLabel)) {
                        tagText.setText(tagLabel);
                        tagText.setVisibility(View.VISIBLE);
                    } else {
                        tagText.setVisibility(View.INVISIBLE);
                    }
                    AppUtils.loadImage(photo, iconUrl);
                }
            }, 350);
        }
    }

}
