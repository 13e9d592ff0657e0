/*
 * Turns news items into list rows showing title, intro and a short-format publish date, recycling
 * row views through a ViewHolder kept in each row's tag. Each item's read stamp picks one of two
 * colour sets for the background, the texts and the link icon. The colours and date format are
 * resolved once in the constructor, so getView only applies them.
 */
package com.evvitix.ixonosott.temp1.news;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvitix.ixonosott.temp1.common.ImageUtil;
import com.evvitix.ixonosottlibrary.R;
import com.evvitix.ixonosottlibrary.data.NewsItemData;
import com.evvitix.ixonosottlibrary.utils.TimeUtil;
import com.evvitix.ixonosottlibrary.utils.TranslationUtils;

public class NewsListAdapter extends ArrayAdapter<NewsItemData> {
    /**
     * The date format is static, so every adapter instance shares the one of the last one
     * created. The inflater belongs to each instance.
     */
    private LayoutInflater mLayoutInflater;
    private static String sDateFormatShort;
    private int mReadBgColor;
    private int mReadTextColor;
    private int mUnreadBgColor;
    private int mUnreadTextColor;

    public static class ViewHolder {
        public View mRoot;
        public TextView mNewsTitle;
        public TextView mNewsIntro;
        public TextView mNewsPublished;
        public ImageView mLinkIcon;
    }

    /**
     * Resource id 0 is passed because getView inflates its own row layout, so the adapter's
     * default layout is never used; the short date format comes through TranslationUtils rather
     * than plain resources.
     */
    public NewsListAdapter(final Context context) {
        super(context, 0);
        mLayoutInflater = LayoutInflater.from(context);

        sDateFormatShort = TranslationUtils.getInstance(context).getTranslation(R.string.date_format_short);

        mReadTextColor = getContext().getResources().getColor(com.evvitix.ixonosott.temp1.R.color.news_list_item_read_text);
        mReadBgColor = getContext().getResources().getColor(com.evvitix.ixonosott.temp1.R.color.news_list_item_read_bg);

        mUnreadTextColor = getContext().getResources().getColor(com.evvitix.ixonosott.temp1.R.color.news_list_item_unread_text);
        mUnreadBgColor = getContext().getResources().getColor(com.evvitix.ixonosott.temp1.R.color.news_list_item_unread_bg);
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        final NewsItemData newsItem = getItem(position);

        ViewHolder viewHolder;
        View rowView = convertView;

        // A null convertView means there is no row to recycle, so one is inflated and its child
        // views are looked up once and cached in the tag; later calls reuse them without
        // findViewById.
        if (rowView == null) {
            viewHolder = new ViewHolder();
            rowView = mLayoutInflater.inflate(com.evvitix.ixonosott.temp1.R.layout.list_item_news, null);

            viewHolder.mRoot = rowView.findViewById(com.evvitix.ixonosott.temp1.R.id.list_item_news);
            viewHolder.mNewsTitle = (TextView) rowView.findViewById(com.evvitix.ixonosott.temp1.R.id.list_item_news_title);
            viewHolder.mNewsIntro = (TextView) rowView.findViewById(com.evvitix.ixonosott.temp1.R.id.list_item_news_intro);
            viewHolder.mNewsPublished = (TextView) rowView.findViewById(com.evvitix.ixonosott.temp1.R.id.list_item_news_published);
            viewHolder.mLinkIcon = (ImageView) rowView.findViewById(com.evvitix.ixonosott.temp1.R.id.list_item_news_link);

            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }

        viewHolder.mNewsTitle.setText(newsItem.getTitle());
        viewHolder.mNewsIntro.setText(newsItem.getIntro());
        // The published value is treated as Unix time and formatted with the pattern read in the
        // constructor.
        viewHolder.mNewsPublished.setText(TimeUtil.convertUnixTimeToDeviceDate(newsItem.getPublished(), sDateFormatShort));

        // A read stamp of -1 marks an unread item, and any other value, including 0, counts as
        // read. Both branches set every colour because a recycled row still carries the colours of
        // the item it showed before.
        if (newsItem.getReadStamp() != -1L) {
            viewHolder.mRoot.setBackgroundColor(mReadBgColor);
            viewHolder.mNewsTitle.setTextColor(mReadTextColor);
            viewHolder.mNewsIntro.setTextColor(mReadTextColor);
            viewHolder.mNewsPublished.setTextColor(mReadTextColor);
            // The tint is given the colour resource id rather than the resolved colour held in the
            // fields.
            ImageUtil.tintImageView(getContext(), viewHolder.mLinkIcon, com.evvitix.ixonosott.temp1.R.color.news_list_item_read_text);
        } else {
            viewHolder.mRoot.setBackgroundColor(mUnreadBgColor);
            viewHolder.mNewsTitle.setTextColor(mUnreadTextColor);
            viewHolder.mNewsIntro.setTextColor(mUnreadTextColor);
            viewHolder.mNewsPublished.setTextColor(mUnreadTextColor);
            ImageUtil.tintImageView(getContext(), viewHolder.mLinkIcon, com.evvitix.ixonosott.temp1.R.color.news_list_item_unread_text);
        }

        return rowView;
    }
}
