package com.cyvavik.umovandroid.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.ActionSelectMessage;
import com.cyvavik.umovandroid.lib.util.DateFormatter;
import com.cyvavik.umovandroid.model.Message;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.MaterialDesignShowMessageService;
import com.cyvavik.umovandroid.service.MessageService;

import java.util.List;

/**
 * Lists messages with a bold title while unread; the delete icon is offered only for messages
 * already read.
 */
public class MessageListAdapter extends BaseAdapter {
    protected Activity activity;
    private final LayoutInflater inflater;
    private final List<Message> messages;
    private final MessageService messageService;

    public MessageListAdapter(Activity activity, List<Message> messages) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        this.messages = messages;
        messageService = new MessageService(activity);
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from the message ids, unlike the other adapters that return 0.
        return messages.get(position).getId();
    }

    /**
     * Protected so subclasses can change how text and date are shown; both fields are forced to a
     * single line.
     */
    protected void setDescriptionAndDateAndHourSend(TextView messageDescription, TextView messageDateAndHour, Message message) {
        messageDescription.setText(message.getMessage());
        messageDescription.setTypeface(null, (!message.isAlreadyRead() ? Typeface.BOLD : Typeface.NORMAL));
        messageDescription.setSingleLine(true);

        DateFormatter dateFormatter = new DateFormatter();
        String dateAndHourSendFormatted = dateFormatter.convertStringInternalFormatToStringLocalizedFormat(message.getDateAndHourSend());
        messageDateAndHour.setText(dateAndHourSendFormatted);
        messageDateAndHour.setSingleLine(true);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        MessageViewHolder holder;
        if (convertView == null) {
            holder = new MessageViewHolder();
            view = inflater.inflate(R.layout.message_list_view_item, null);
            holder.layout = view.findViewById(R.id.mainLinearLayoutMessageListView);
            holder.icon = view.findViewById(R.id.message_list_view_icon);
            holder.description = view.findViewById(R.id.message_list_view_description);
            holder.dateAndHour = view.findViewById(R.id.message_date_hour_send);
            holder.deleteIcon = view.findViewById(R.id.message_delete);

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (MessageViewHolder) view.getTag();
        }
        final Message message = messages.get(position);

        // Listeners are rebound on each call because a recycled row may previously have shown a
        // different message.
        setDescriptionAndDateAndHourSend(holder.description, holder.dateAndHour, message);
        setOnItemSelectedEvent(view, message);
        setDeleteMessageOptionConfiguration(holder.deleteIcon, message);
        setOnClickDeleteMessage(holder.deleteIcon, message);

        // This requests another layout pass from within getView itself.
        notifyDataSetChanged();

        return view;
    }

    /**
     * Deletion happens only after the user confirms; the "no" choice runs nothing.
     */
    private void setOnClickDeleteMessage(ImageView deleteIcon, final Message message) {
        deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MaterialDesignShowMessageService.getInstance().showConfirmationMessage(activity,
                        "",
                        activity.getResources().getString(R.string.confirmDelete),
                        LanguageService.getValue(activity, "general.yes"),
                        LanguageService.getValue(activity, "general.no"),
                        deleteMessage(message), null);
            }
        });
    }

    private void setOnItemSelectedEvent(View view, final Message message) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ActionSelectMessage(activity, message).execute();
            }
        });
    }

    private void setDeleteMessageOptionConfiguration(ImageView deleteIcon, Message message) {
        deleteIcon.setVisibility(message.isAlreadyRead() ? View.VISIBLE : View.GONE);
    }

    /**
     * Removes the message from storage first, then from the list backing the adapter, then
     * refreshes the view so the row disappears.
     */
    private Runnable deleteMessage(final Message message) {
        return new Runnable() {
            @Override
            public void run() {
                messageService.deleteMessage(message);
                messages.remove(message);

                notifyDataSetChanged();
            }
        };
    }

    static class MessageViewHolder {
        LinearLayout layout;
        ImageView icon;
        TextView description;
        TextView dateAndHour;
        ImageView deleteIcon;
    }
}
