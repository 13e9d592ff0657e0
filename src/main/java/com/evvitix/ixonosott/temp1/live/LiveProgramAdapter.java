/*
 * Turns one channel's program list into rows for an expandable list. Each group row shows a
 * program's start time and name. When the adapter is built expandable, that group has exactly one
 * child row showing the same program's details and action buttons. addAll supplies the channel and
 * the list, and both getGroup and getChild index that list by group position. Colors, the record
 * icon and the date pattern are resolved once in the constructor. Child-row buttons carry their
 * group position as a tag, and onClick passes that position on to the registered listener.
 */
package com.evvitix.ixonosott.temp1.live;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvitix.ixonosott.temp1.R;
import com.evvitix.ixonosott.temp1.common.ImageUtil;
import com.evvitix.ixonosottlibrary.data.ChannelData;
import com.evvitix.ixonosottlibrary.data.ProgramData;
import com.evvitix.ixonosottlibrary.data.RecordingData;
import com.evvitix.ixonosottlibrary.utils.RecordingsUtils;
import com.evvitix.ixonosottlibrary.utils.TimeUtil;
import com.evvitix.ixonosottlibrary.utils.TranslationUtils;

import java.util.ArrayList;
import java.util.List;

public class LiveProgramAdapter extends BaseExpandableListAdapter implements View.OnClickListener
{
	public static final String TAG = LiveProgramAdapter.class.getSimpleName();
	
	/**
	 * Channel whose id keys the recording lookups in getChildView; it stays null until addAll
	 * runs, so child rows can only be bound after that call.
	 */
	private ChannelData mChannelData;
	private Context mContext;
	/**
	 * One program per group, in display order; addAll replaces it with the caller's own list
	 * reference rather than a copy.
	 */
	private List<ProgramData> mProgramData = new ArrayList<ProgramData>();
	/**
	 * When true every group reports one child row; when false none do, so groups cannot open.
	 */
	private boolean mIsExpandable;
	private OnLiveProgramAdapterListener mListener;
	
	/**
	 * Colors resolved once here so that binding a row does not go back to resources each time.
	 */
	private int mExpandedItemColor;
	private int mRecordedItemColor;
	private int mTertiarySmallColor;
	private int mPrimarySmallColor;
	private int mSecondarySmallColor;
	private int mTableCellNormalColor;
	
	private Drawable mRecordSmallIcon;
	private String mDateFormatLong;
	
	public LiveProgramAdapter(Context context, boolean isExpandable)
	{
		super();
		mIsExpandable = false;
		
		mContext = context;
		mIsExpandable = isExpandable;
		mExpandedItemColor = getContext().getResources().getColor(R.color.custom_color_1);
		mRecordedItemColor = getContext().getResources().getColor(R.color.program_item_recorded);
		mTertiarySmallColor = getContext().getResources().getColor(R.color.tertiary_small_text);
		mPrimarySmallColor = getContext().getResources().getColor(R.color.primary_small_text);
		mSecondarySmallColor = getContext().getResources().getColor(R.color.secondary_small_text);
		mTableCellNormalColor = getContext().getResources().getColor(R.color.table_cell_normal);
		mRecordSmallIcon = getContext().getResources().getDrawable(R.drawable.record_small);
		// Long date pattern used in child rows for both the start date and the catch-up expiry
		// date.
		mDateFormatLong = TranslationUtils.getInstance(context).getTranslation(com.evvitix.ixonosottlibrary.R.string.date_format_long);
		
	}
	
	public void setListener(OnLiveProgramAdapterListener listener)
	{
		mListener = listener;
	}
	
	/**
	 * Stores both references without notifying observers, so the owner must trigger a refresh for
	 * the list to redraw.
	 */
	public void addAll(ChannelData data, List<ProgramData> programListData)
	{
		mChannelData = data;
		mProgramData = programListData;
	}

	public Context getContext()
	{
		return mContext;
	}
	
	public void registerDataSetObserver(DataSetObserver observer)
	{
		super.registerDataSetObserver(observer);
	}

	/**
	 * Ignores childPosition and returns the group's own program, because the only child row shows
	 * details of that same program.
	 */
	public Object getChild(int groupPosition, int childPosition)
	{
		return mProgramData.get(groupPosition);
	}

	/**
	 * Ids are plain positions, which matches hasStableIds returning false.
	 */
	public long getChildId(int groupPosition, int childPosition)
	{
		return childPosition;
	}

	/**
	 * Either 1 or 0 for every group; the value does not depend on groupPosition.
	 */
	public int getChildrenCount(int groupPosition)
	{
		return mIsExpandable ? 1 : 0;
	}

	public Object getGroup(int groupPosition)
	{
		return mProgramData.get(groupPosition);
	}

	public int getGroupCount()
	{
		return mProgramData.size();
	}

	public long getGroupId(int groupPosition)
	{
		return groupPosition;
	}

	/**
	 * Styles a program's header row by its state. An expanded row always gets the expanded
	 * background and normal text. A collapsed ongoing row gets bold text on the secondary
	 * background. Any other collapsed row gets normal text on the normal cell color, with the past
	 * overlay shown only for past programs.
	 */
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
	{
		ProgramData currentObject = (ProgramData) getGroup(groupPosition);
		GroupViewHolder holder = null;
		
		// Inflates and caches views only for a new row; recycled rows reuse the holder stored in
		// the tag.
		if (convertView == null) 
		{
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.live_program_entry, null);
			holder = new GroupViewHolder();
			
			holder.mProgramStarTime = (TextView) convertView.findViewById(R.id.program_start_time);
			holder.mProgramName = (TextView) convertView.findViewById(R.id.program_name);
			holder.mProgramPastOverLay = convertView.findViewById(R.id.program_past_overlay); 
			
			convertView.setTag(holder);
		}
		
		holder = (GroupViewHolder) convertView.getTag();
		// Looked up on every bind because the holder does not cache it.
		View liveProgramEntry = convertView.findViewById(R.id.live_program_entry);
		
		// Each branch sets background, colors, typefaces and overlay, because a recycled view
		// still carries the styling of whatever row it last showed.
		if (!isExpanded)
		{
			if (currentObject.isOnGoing())
			{
				liveProgramEntry.setBackgroundColor(mSecondarySmallColor);
				holder.mProgramStarTime.setTextColor(mPrimarySmallColor);
				holder.mProgramStarTime.setTypeface(null, Typeface.BOLD);
				holder.mProgramName.setTextColor(mPrimarySmallColor);
				holder.mProgramName.setTypeface(null, Typeface.BOLD);
			}
			else
			{
				liveProgramEntry.setBackgroundColor(mTableCellNormalColor);
				holder.mProgramStarTime.setTextColor(mSecondarySmallColor);
				holder.mProgramStarTime.setTypeface(null, Typeface.NORMAL);
				holder.mProgramName.setTextColor(mSecondarySmallColor);
				holder.mProgramName.setTypeface(null, Typeface.NORMAL);
			}
			
			if (currentObject.isPast())
			{
				holder.mProgramPastOverLay.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.mProgramPastOverLay.setVisibility(View.GONE);
			}
		}
		else
		{	
			liveProgramEntry.setBackgroundColor(mExpandedItemColor);
			holder.mProgramStarTime.setTextColor(mSecondarySmallColor);
			holder.mProgramStarTime.setTypeface(null, Typeface.NORMAL);
			holder.mProgramName.setTextColor(mSecondarySmallColor);
			holder.mProgramName.setTypeface(null, Typeface.NORMAL);
			
			// The past overlay is hidden on expanded rows even for past programs.
			holder.mProgramPastOverLay.setVisibility(View.GONE);
		}
		
		holder.mProgramStarTime.setText(TimeUtil.convertUnixTimeToDeviceTime(getContext(), currentObject.getStartTime()));
		
		// TextUtils.isEmpty is also true for null, so both a missing name and an empty name fall
		// back to the translated no_programme string.
		if (!TextUtils.isEmpty(currentObject.getName()))
		{
			holder.mProgramName.setText(currentObject.getName());
		}
		else
		{
			holder.mProgramName.setText(TranslationUtils.getInstance(getContext()).getTranslation(com.evvitix.ixonosottlibrary.R.string.no_programme));
		}
		
		return convertView;
	}

	public static class GroupViewHolder
	{
		public View mProgramPastOverLay;
		public TextView mProgramStarTime;
		public TextView mProgramName;
	}
	
	/**
	 * Fills the details row for the program at groupPosition. It sets the texts, then chooses
	 * which play, record and delete buttons to show from the recording state and the program
	 * flags, and then wires the buttons to onClick.
	 */
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) 
	{
		ProgramData currentObject = (ProgramData) getChild(groupPosition, childPosition);
		ChildViewHolder holder = null;
		
		if (convertView == null) 
		{
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_program_details, null);
			holder = new ChildViewHolder();
			
			holder.mProgramHeader = convertView.findViewById(R.id.program_detail_header);
			holder.mProgramDescription = (TextView) convertView.findViewById(R.id.program_detail_description);
			holder.mProgramDuration = (TextView) convertView.findViewById(R.id.program_detail_duration); 
			holder.mProgramStartDate = (TextView) convertView.findViewById(R.id.program_detail_starting_date_time);
			holder.mProgramExpirationDate = (TextView) convertView.findViewById(R.id.program_detail_expiration_date_time);
			holder.mProgramChannelLogo = (ImageView) convertView.findViewById(R.id.program_detail_channel_logo);
			holder.mProgramImage = (ImageView) convertView.findViewById(R.id.program_details_image);
			holder.mPlayLiveButton = (ImageView) convertView.findViewById(R.id.play_live_button); 
			holder.mPlayFromBookmarkButton = (ImageView) convertView.findViewById(R.id.play_from_bookmark_button);
			holder.mPlayFromStartButton = (ImageView) convertView.findViewById(R.id.play_from_start_button);
			holder.mRecordProgramButton = (ImageView) convertView.findViewById(R.id.record_programme_button);
			holder.mDeleteRecordingButton = (ImageView) convertView.findViewById(R.id.delete_recording_button);
			
			convertView.setTag(holder);
		}
		
		holder = (ChildViewHolder) convertView.getTag();
		// The header is hidden because the group row above already shows the start time and name.
		holder.mProgramHeader.setVisibility(View.GONE);
		
		if (!TextUtils.isEmpty(currentObject.getDescription()))
		{
			holder.mProgramDescription.setText(currentObject.getDescription());
			holder.mProgramDescription.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.mProgramDescription.setVisibility(View.GONE);
		}
		
		// Duration is end minus start; for example, start 1000 and end 4600 pass 3600 to
		// convertDurationToDeviceTime.
		holder.mProgramDuration.setText(TimeUtil.convertDurationToDeviceTime(getContext(), currentObject.getEndTime() - currentObject.getStartTime()));
		holder.mProgramStartDate.setText(TimeUtil.getDayOfWeek(getContext(), currentObject.getStartTime()) + " " + TimeUtil.convertUnixTimeToDeviceDate(currentObject.getStartTime(), mDateFormatLong));
		
		// Only catch-up programs show an expiry, taken from getTimeShiftTo in the same long date
		// format.
		if (currentObject.getCanCatchUp())
		{
			holder.mProgramExpirationDate.setText(TimeUtil.convertUnixTimeToDeviceDate(currentObject.getTimeShiftTo(), mDateFormatLong));
			holder.mProgramExpirationDate.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.mProgramExpirationDate.setVisibility(View.GONE);
		}
		
		// Play Live Button is never visible in this list
		holder.mPlayLiveButton.setVisibility(View.GONE);
		
		ImageUtil.tintImageView(getContext(), holder.mPlayFromBookmarkButton, R.color.sliding_layout_icon);
		ImageUtil.tintImageView(getContext(), holder.mPlayFromStartButton, R.color.sliding_layout_icon);
		boolean isRecorded = false;
		RecordingData data = null;
		
		// Recording state is keyed by the channel id plus the program start time, so mChannelData
		// must already be set by addAll.
		isRecorded = RecordingsUtils.isProgramRecorded(mChannelData.getChannelId(), currentObject.getStartTime());
		data= RecordingsUtils.getRecording(mChannelData.getChannelId(), currentObject.getStartTime());
		
		// A recorded program that is valid and available always shows play-from-start, and shows
		// play-from-bookmark only when its saved position is above 0. A recorded program that
		// cannot be played shows neither button. An unrecorded program never shows the bookmark
		// button and shows play-from-start only when catch-up is allowed.
		if (isRecorded)
		{
			if (data.isValid() && data.isAvailable())
			{
				if (data.getPositionSeconds() > 0)
				{
					holder.mPlayFromBookmarkButton.setVisibility(View.VISIBLE);
				}
				else
				{
					holder.mPlayFromBookmarkButton.setVisibility(View.GONE);
				}
				
				holder.mPlayFromStartButton.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.mPlayFromBookmarkButton.setVisibility(View.GONE);
				holder.mPlayFromStartButton.setVisibility(View.GONE);
			}
		}
		else
		{
			holder.mPlayFromBookmarkButton.setVisibility(View.GONE);
			holder.mPlayFromStartButton.setVisibility(currentObject.getCanCatchUp() ? View.VISIBLE : View.GONE);
		}
		
		// Delete and record are never shown together: delete takes precedence once recorded,
		// record appears only if the program allows recording, and otherwise both are hidden.
		if (isRecorded)
		{
			holder.mDeleteRecordingButton.setVisibility(View.VISIBLE);
			holder.mRecordProgramButton.setVisibility(View.GONE);
		}
		else if (currentObject.getCanRecord())
		{
			holder.mDeleteRecordingButton.setVisibility(View.GONE);
			holder.mRecordProgramButton.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.mRecordProgramButton.setVisibility(View.GONE);
			holder.mDeleteRecordingButton.setVisibility(View.GONE);
		}

		// Only a program that is both recorded and ongoing gets the record icon and the recorded
		// color on its date and duration; all others are reset, because views are recycled.
		if (isRecorded && currentObject.isOnGoing())
		{
			holder.mProgramStartDate.setCompoundDrawablesWithIntrinsicBounds(mRecordSmallIcon,null, null, null);
			holder.mProgramStartDate.setTextColor(mRecordedItemColor);
			holder.mProgramDuration.setTextColor(mRecordedItemColor);
		}
		else
		{
			holder.mProgramStartDate.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			holder.mProgramStartDate.setTextColor(mTertiarySmallColor);
			holder.mProgramDuration.setTextColor(mTertiarySmallColor);
		}
		
		// Tags hold the group position for onClick. Click handlers are attached only when a
		// listener is set at bind time, so a listener set later reaches only rows bound after
		// that.
		if (mListener != null)
		{
			holder.mPlayFromStartButton.setTag(Integer.valueOf(groupPosition));
			holder.mPlayFromStartButton.setOnClickListener(this);
			holder.mPlayFromBookmarkButton.setTag(Integer.valueOf(groupPosition));
			holder.mPlayFromBookmarkButton.setOnClickListener(this);
			holder.mRecordProgramButton.setTag(Integer.valueOf(groupPosition));
			holder.mRecordProgramButton.setOnClickListener(this);
			holder.mDeleteRecordingButton.setTag(Integer.valueOf(groupPosition));
			holder.mDeleteRecordingButton.setOnClickListener(this);
		}
		
		return convertView;
	}
	
	/**
	 * Forwards clicks from the four child-row buttons to the listener along with the group
	 * position stored in the view's tag. Clicks from any other view id fall through the switch and
	 * do nothing.
	 */
	@Override
	public void onClick(View view) 
	{
		int clickedId = view.getId();
		
		switch(clickedId)
		{
			case R.id.play_from_start_button:
			case R.id.play_from_bookmark_button:
			case R.id.record_programme_button:
			case R.id.delete_recording_button:
			{
				Object position = view.getTag();
		        // A view without a position tag is ignored.
		        if (position!=null)
		        {
		        	mListener.onButtonClicked(view, (Integer)position);
		        }
		        break;
			}
		}
	}
	
	/**
	 * Holds the views of a details row so that recycled rows skip the findViewById lookups.
	 */
	public static class ChildViewHolder
	{
		public View mProgramHeader;
		public TextView mProgramDescription;
		public TextView mProgramDuration;
		public TextView mProgramStartDate;
		public TextView mProgramExpirationDate;
		public ImageView mProgramChannelLogo;
		public ImageView mProgramImage;
		public ImageView mPlayLiveButton;
		public ImageView mPlayFromStartButton;
		public ImageView mPlayFromBookmarkButton;
		public ImageView mRecordProgramButton;
		public ImageView mDeleteRecordingButton;
	}
	
	
	/**
	 * Scans groups in order and returns the index of the first ongoing program, or -1 if there is
	 * none or the list is empty.
	 */
	public int getCurrentProgramIndex()
	{
		for (int i = 0; i < getGroupCount(); ++i)
		{
		    if (((ProgramData) getGroup(i)).isOnGoing())
		    {
		    	return i;
		    }
		}

		return -1;
	}

	public boolean hasStableIds() 
	{
		return false;
	}

	/**
	 * Returning true lets the list report clicks on the details row.
	 */
	public boolean isChildSelectable(int groupPosition, int childPosition) 
	{
		return true;
	}

	
	/**
	 * The listener can tell which button was pressed from the view's id, and which program from
	 * groupPosition.
	 */
	public interface OnLiveProgramAdapterListener
	{
		public void onButtonClicked(View view, int groupPosition);
	}

}
