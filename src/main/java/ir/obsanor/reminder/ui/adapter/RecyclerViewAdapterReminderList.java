/*
 * Lists reminders in a RecyclerView, each row a card showing the next occurrence as a Persian date
 * and time, the title, the category name and repeat and remind icons. Every row has two panels
 * inside one card: the content panel, and an action panel with edit, delete and back buttons.
 * Swipes reveal the action panel and the back button returns to the content, both through
 * showContent, which animates the card. Taps and presses report the row's current adapter position
 * to OnItemClickListener, so the caller must look the item up in the same list it passed in.
 */
package ir.obsanor.reminder.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

import info.bramevik.framework.helper.NHelperString;
import info.bramevik.framework.helper.NLog;

import ir.obsanor.R;
import ir.obsanor.data.api.preferences.LanguageManager;
import ir.obsanor.reminder.data.ReminderCategoryStructure;
import ir.obsanor.reminder.data.StructureReminder;
import ir.obsanor.ui.customview.OnSwipeTouchListener;
import ir.obsanor.widget.persiandatepicker.util.PersianCalendar;

import java.util.ArrayList;

public class RecyclerViewAdapterReminderList extends RecyclerView.Adapter<RecyclerViewAdapterReminderList.ViewHolder> {


    /**
     * A raw list whose items are cast to StructureReminder on bind, so any other element type
     * throws there. getItemCount reads its size, so it must be non-null.
     */
    private ArrayList reminders;
    private OnItemClickListener listener;
    private Context context;
    /**
     * Fixed at construction, so every row of one adapter uses the same mode and recycled rows
     * never mix styles. Being a Boolean, it must be non-null, since onBindViewHolder unboxes it.
     */
    private Boolean darkMode;

    public RecyclerViewAdapterReminderList(Context context, ArrayList reminders, RecyclerViewAdapterReminderList.OnItemClickListener listener, Boolean darkMode) {
        this.reminders = reminders;
        this.listener = listener;
        this.darkMode = darkMode;
        this.context = context;
    }

    /**
     * The positions passed come from getBindingAdapterPosition at the moment of the tap, and can
     * be RecyclerView.NO_POSITION (-1) while the row is being removed or moved.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
        void onItemDelete(int position);
        void onItemEdit(int position);
    }

    // Animates the card while switching between the reminder content and its action panel
    private void showContent(ViewHolder holder, boolean mode,boolean flag){
        // mode true brings the content panel back and hides the actions; false does the reverse.
        // flag chooses the slide_in_left animation when true and slide_in_right when false.
        NLog.print("showContent "+mode);
        int organizer = flag? R.anim.slide_in_left: R.anim.slide_in_right;
        Animation anim = AnimationUtils.loadAnimation(context, organizer);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The incoming panel is made visible at the start and the outgoing one hidden at
                // the end, so both are on screen while the card slides.
                if (mode)
                    holder.llReminderContent.setVisibility(View.VISIBLE);
                else
                    holder.llReminderAction.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (mode)
                    holder.llReminderAction.setVisibility(View.GONE);
                else
                    holder.llReminderContent.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        holder.cardView.startAnimation(anim);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Both the bounds check and the lookup use holder.getBindingAdapterPosition() rather than the position argument. A
        // value outside the list leaves the row unbound.
        if (reminders !=null && holder.getBindingAdapterPosition() >= 0 && holder.getBindingAdapterPosition() < reminders.size()) {
            StructureReminder reminder = (StructureReminder) reminders.get(holder.getBindingAdapterPosition());
            // A recycled holder may still show its action panel, so each bind resets the row to
            // its content panel.
            holder.llReminderContent.setVisibility(View.VISIBLE);
            holder.llReminderAction.setVisibility(View.GONE);
            // The date and time both come from the next computed occurrence of the reminder, not
            // from a stored start time.
            PersianCalendar persianCalendar = new PersianCalendar(reminder.computeNextOccurrence());
            holder.tvReminderDate.setText(persianCalendar.getPersianShortDate());
            holder.tvReminderTime.setText(persianCalendar.getTimeText());
            holder.tvReminderTitle.setText(reminder.getTitle());
            // The repeat icon shows whenever a recurrence rule is set, whatever its content; the
            // remind icon only when hasRemind is exactly 1.
            if (!NHelperString.isNullOrEmpty(reminder.getRrule())) {
                holder.imgReminderRepeat.setVisibility(View.VISIBLE);
            } else {
                holder.imgReminderRepeat.setVisibility(View.GONE);
            }

            if (reminder.getHasRemind() == 1) {
                holder.imgReminderRemind.setVisibility(View.VISIBLE);
            } else {
                holder.imgReminderRemind.setVisibility(View.GONE);
            }

            // A category id with no match, for example a category deleted since, leaves the
            // description empty.
            ReminderCategoryStructure reminderCategoryStructure = ReminderCategoryStructure.findById(context, reminder.getCategory());
            if (reminderCategoryStructure != null) {
                holder.tvReminderDesc.setText(reminderCategoryStructure.getTitle());
            } else {
                holder.tvReminderDesc.setText("");
            }
            // In dark mode, colours 0, 1 and 2 (blue, green, red, as the add screen stores them)
            // get their own strip. Any other value, including 3 or a negative, gets yellow. Light
            // mode uses one strip for every colour.
            if (darkMode) {
                if (reminder.getColor()==0) {
                    holder.vwReminderCategory.setBackgroundResource(R.drawable.background_reminder_list_category_color);
                }  else if (reminder.getColor()==1) {
                    holder.vwReminderCategory.setBackgroundResource(R.drawable.background_reminder_list_category_color_green);    
                } else   if (reminder.getColor()==2) {
                    holder.vwReminderCategory.setBackgroundResource(R.drawable.background_reminder_list_category_color_red);    
                }else {
                    holder.vwReminderCategory.setBackgroundResource(R.drawable.background_reminder_list_category_color_yellow);    
                }
                // A dark card, so that the light texts read on it.
                holder.cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.colorBlack));
                int light = ContextCompat.getColor(context, R.color.textColorWhiteSecond);
                holder.tvReminderTitle.setTextColor(light);
                holder.tvReminderDesc.setTextColor(light);
                holder.tvReminderDate.setTextColor(light);
                holder.tvReminderTime.setTextColor(light);
            } else {
                // Light mode sets only the strip and the title colour; the card and the other
                // texts keep the colours from the layout.
                holder.vwReminderCategory.setBackgroundResource(R.drawable.background_reminder_list_category_color2);
                holder.tvReminderTitle.setTextColor(ContextCompat.getColor(context, R.color.textColorAccent));
            }

            // Listeners are recreated on every bind and read holder.getBindingAdapterPosition() when clicked, not at bind
            // time.
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // Unlike the swipe listener's handlers, this and the edit and delete
                        // handlers pass the position without checking that it is non-negative.
                        listener.onItemClick(holder.getBindingAdapterPosition());
                    }
                }
            });
            holder.llReminderActionEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onItemEdit(holder.getBindingAdapterPosition());
                    }
                }
            });
            holder.llReminderActionDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onItemDelete(holder.getBindingAdapterPosition());
                    }
                }
            });
            holder.imgReminderActionBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sliding in from the left in left-to-right languages and from the right in
                    // right-to-left ones, so the content returns from the side it appears to
                    // belong to.
                    showContent(holder,true,!LanguageManager.getInstance(context).isRtl());
                }
            });

            // This is set on the same card as the click listener above. Single taps, double taps
            // and long presses all go to onItemClick, only when holder.getBindingAdapterPosition() is not negative. Swipes
            // in either direction open the action panel and differ only in animation.
            holder.cardView.setOnTouchListener(new OnSwipeTouchListener(context) {
                @Override
                public void onSingleTap() {
                    super.onSingleTap();
                    // The negative-position check skips taps that arrive while the row is leaving
                    // the list.
                    if (listener != null && holder.getBindingAdapterPosition()>=0) {
                        listener.onItemClick(holder.getBindingAdapterPosition());
                    }
                }

                @Override
                public void onDoubleTap2() {
                    super.onDoubleTap2();
                    if (listener != null && holder.getBindingAdapterPosition()>=0) {
                        listener.onItemClick(holder.getBindingAdapterPosition());
                    }
                }

                @Override
                public void onLongPress2() {
                    super.onLongPress2();
                    if (listener != null && holder.getBindingAdapterPosition()>=0) {
                        listener.onItemClick(holder.getBindingAdapterPosition());
                    }
                }

                @Override
                public void onSwipeLeft() {
                    super.onSwipeLeft();
                    // Swipes only open the action panel; they never call the listener. A panel
                    // that is already open is animated again.
                    showContent(holder,false,true);
                }

                @Override
                public void onSwipeRight() {
                    super.onSwipeRight();
                    showContent(holder,false,false);

                }
            });

        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the parent but not attached, as RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row_reminder_list, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public int getItemCount() {
        // No null check: the list given to the constructor must be non-null.
        return reminders.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder{
        MaterialCardView cardView;
        LinearLayout llReminderContent,llReminderAction, llReminderActionDelete, llReminderActionEdit;
        ImageView imgReminderActionBack;
        View vwReminderCategory;
        TextView tvReminderDate;    
        TextView tvReminderTime;
        TextView tvReminderTitle;
        TextView tvReminderDesc;
        ImageView imgReminderRemind, imgReminderRepeat;

        public ViewHolder(View view) {
            super(view);
            // The card is found under the ln_parent id; the swipe and click listeners and the
            // show/hide animation are all attached to it.
            cardView = view.findViewById(R.id.ln_parent);
            llReminderContent = view.findViewById(R.id.ll_reminder_content);
            llReminderAction = view.findViewById(R.id.ll_reminder_action);
            llReminderActionDelete = view.findViewById(R.id.ll_reminder_action_delete);
            llReminderActionEdit = view.findViewById(R.id.ll_reminder_action_edit);
            imgReminderActionBack = view.findViewById(R.id.img_action_back);

            vwReminderCategory = view.findViewById(R.id.vw_remiander_category_color);
            tvReminderDate = view.findViewById(R.id.tv_reminder_date);
            tvReminderTime= view.findViewById(R.id.tv_reminder_time);
            tvReminderTitle = view.findViewById(R.id.tv_reminder_title);
            tvReminderDesc = view.findViewById(R.id.tv_reminder_desc);
            imgReminderRemind = view.findViewById(R.id.img_reminder_remind);
            imgReminderRepeat = view.findViewById(R.id.img_reminder_repeat);
        }
    }

}
