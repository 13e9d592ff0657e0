package com.evvitix.ixonosott.temp1.recording;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evvitix.ixonosott.temp1.R;
import com.evvitix.ixonosott.temp1.common.ImageUtil;
import com.evvitix.ixonosottlibrary.data.ChannelData;
import com.evvitix.ixonosottlibrary.data.RecordingData;
import com.evvitix.ixonosottlibrary.utils.DisplayUtils;
import com.evvitix.ixonosottlibrary.utils.EpgUtils;
import com.evvitix.ixonosottlibrary.utils.TimeUtil;
import com.evvitix.ixonosottlibrary.utils.TranslationUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Adapter for all the recordings(scheduled/recorded) of client.
 */
public class MyRecordingsAdapter extends ArrayAdapter<RecordingData> {
  public final static String TAG = "MyRecordingsAdapter";
	
  //Listener
  protected OnClickListener mOnClickListener;
  
  //Edit mode - visibility of check boxes
  public static enum EditMode {
    HIDDEN,
    VISIBLE
  }
  
  
  
  //Type of list - recorded/scheduled
  private  MyRecordingsFragment.RecordingTypes  mRecordingType;
  
  
  
  //Data lists
  private List<RecordingData> mRecordingData;
  /**
   * This list holds the items the ArrayAdapter actually displays. mRecordingData is the unfiltered
   * source.
   */
  private List<RecordingData> mFilteredRecordingData;
  
  private EditMode mEditMode;
  
  
  
  
  //ViewHolder pattern
  public static class ViewHolder {
    public TextView mTitle;
    public TextView mDuration;
    public TextView mStartingDate;
    public TextView mExpirationDate;
    public ImageView mChannelLogo;
    public TextView mChannelName;
    public CheckBox mCheckBox;
    public View mPlayBtn;
  }
  
  
  private LayoutInflater mLayoutInflater;

  
  //Resources
  private Drawable mRecordSmallIcon;
  private int mRecordedColor;
  private int mSmallTextColor;
  
  
  
  
  public MyRecordingsAdapter(Context context) {
    // Resource id 0 is used because getView inflates the rows itself.
    super(context, 0);
		
    mRecordingData = new ArrayList<RecordingData>();  
    mFilteredRecordingData = new ArrayList<RecordingData>();  
    mEditMode = EditMode.HIDDEN;
    mLayoutInflater = LayoutInflater.from(getContext());
    
    mRecordSmallIcon = getContext().getResources().getDrawable(R.drawable.record_small);
    mRecordedColor = getContext().getResources().getColor(R.color.program_item_recorded);
    mSmallTextColor = getContext().getResources().getColor(R.color.tertiary_small_text);
  }
	
	

  public void setClickListener(OnClickListener listener) {
    this.mOnClickListener = listener;
  }

  
  
  /**
   * The caller's list is kept by reference, not copied. The type must be set before filterByType,
   * which switches on it.
   */
  public void addAll(List<RecordingData> recordings, MyRecordingsFragment.RecordingTypes type) {
    mRecordingData = recordings;   
    mRecordingType = type;
		
    //Create list of data according to the type
    filterByType();
  }

  

  public void changeEditMode(EditMode mode) {
    // Rows are rebuilt only when the mode actually changes.
    if (this.mEditMode != mode) {
      mEditMode =  mode;	  
      notifyDataSetChanged();
    }  
  }
	
	
  public EditMode getEditMode() {
    return mEditMode;
  }
	
	
  /**
   * Only the items held by the adapter are cleared. They are the same objects that are in
   * mRecordingData.
   */
  public void clearChecked() {
    for (int i = 0; i < getCount(); i++) {
      RecordingData data = getItem(i);
		
      if (data.getIsChecked()) {
        data.setIsChecked(false);

      }
    }
	  
    notifyDataSetChanged();
  }

  

  public void removeItem(int id) {
    // Only the first item with a matching id is removed.
    for (int i = 0; i < getCount(); i++) {
      RecordingData data = getItem(i);
		
      if (id == data.getId()) {
        remove(data);
		notifyDataSetChanged();

        return;
      }
    }
  }

  
  
  @Override
  public long getItemId(int position) {
    // The recording id doubles as the stable row id promised by hasStableIds.
    return getItem(position).getId();
  }
  

  
  @Override
  public void notifyDataSetChanged() {
    // sort() calls notifyDataSetChanged while notify-on-change is on, which would re-enter this
    // override. Turning it off stops that recursion.
    setNotifyOnChange(false); //Avoid sorting infinite loop
		
    //Sort prior to notifying
    sort(new Comparator<RecordingData>() {
      @Override
      public int compare(RecordingData arg0, RecordingData arg1) {
        // Newest first. For example, starts of 2000 and 1000 give 2000 - 1000 = 1000, which is
        // positive, so the row starting at 2000 comes first.
        return (int)(arg1.getRecordingStartTime() - arg0.getRecordingStartTime());
      }
    });
		
    setNotifyOnChange(true);
		
    //Notify dataset change
    super.notifyDataSetChanged();
  }
  

  
  @Override
  public boolean hasStableIds() {
	return true;
  }

  

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // Rows are reused, so the click listeners are rebound on every call to capture this position
    // and id.
    final long id = getItemId(position);
    final ViewGroup finalParent =  parent;
    final int finalPosition = position;
		
    ViewHolder holder;
    View result;
	
	  
    final RecordingData data = getItem(position);

    //Not reused - inflate a new row
    if (convertView == null) {
      holder = new ViewHolder();
      result         = mLayoutInflater.inflate(R.layout.my_recording_entry, parent, false);	    	
      holder.mTitle = (TextView)result.findViewById(R.id.recording_title);
      holder.mDuration = (TextView)result.findViewById(R.id.recording_duration);
      holder.mStartingDate = (TextView)result.findViewById(R.id.recording_starting_date_time);
      holder.mExpirationDate = (TextView)result.findViewById(R.id.recording_expiration_date_time);
      holder.mChannelLogo = (ImageView)result.findViewById(R.id.recording_channel_logo);
      holder.mChannelName = (TextView)result.findViewById(R.id.recording_channel_name);
      holder.mCheckBox = (CheckBox)result.findViewById(R.id.recording_checkbox);	    
      holder.mPlayBtn = (View)result.findViewById(R.id.recording_play_btn);

      result.setTag(holder);
	
      //Adjust entry item width
      setEntryItemWidth(result);
    }
	 
    //Re-use
    else {
      holder = (ViewHolder)convertView.getTag();
      result = convertView;
    }
    
      
    // Rows exist only after addAll(list, type), so mRecordingType is set by the time this switch
    // runs.
    switch (mRecordingType) {
      case RECORDED:
        //Unpack data and fill it in the layout 
        if (data.isAvailable()) {
          holder.mPlayBtn.setVisibility(View.VISIBLE);
          holder.mPlayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              if (mOnClickListener != null) {
                mOnClickListener.onStartPlayback(finalParent, view, id, finalPosition);
              }
            }
          });
        }
        
        else {
          holder.mPlayBtn.setVisibility(View.GONE);
        }

        
        if (data.isOnGoing()) {
          holder.mStartingDate.setCompoundDrawablesWithIntrinsicBounds(mRecordSmallIcon, null, null, null);          
          holder.mStartingDate.setTextColor(mRecordedColor);
          holder.mDuration.setTextColor(mRecordedColor);
        }
        
        else {
          // Reset the ongoing styling, because a reused row may still carry it.
          holder.mStartingDate.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);          
          holder.mStartingDate.setTextColor(mSmallTextColor);
          holder.mDuration.setTextColor(mSmallTextColor);
        }
        break;
        
      case SCHEDULED:
        holder.mPlayBtn.setVisibility(View.GONE);
        break;
        
      default:
        break;
    }
	  
    String dateFormat = TranslationUtils.getInstance(getContext()).getTranslation(com.evvitix.ixonosottlibrary.R.string.date_format_long);
    holder.mTitle.setText(data.getEpgName());
    holder.mDuration.setText(TimeUtil.convertDurationToDeviceTime(getContext(), data.getDuration()));
    holder.mStartingDate.setText(TimeUtil.getDayOfWeek(getContext(), data.getRecordingStartTime()) + " " + TimeUtil.convertUnixTimeToDeviceDate(data.getRecordingStartTime(), dateFormat));
    holder.mExpirationDate.setText(TimeUtil.getDayOfWeek(getContext(), data.getExpirationTime()) + " " + TimeUtil.convertUnixTimeToDeviceDate(data.getExpirationTime(), dateFormat));
    holder.mChannelName.setText(data.getChannelName());	  
    holder.mCheckBox.setChecked(data.getIsChecked());
	  
    //Show or hide based on selected mode
    if (mEditMode.equals(EditMode.HIDDEN)) {
      holder.mCheckBox.setVisibility(View.GONE);
    }
    
    else {
      holder.mCheckBox.setVisibility(View.VISIBLE);
    }

	  
    //Attach click only if not null
    if (mOnClickListener != null) {
      holder.mCheckBox.setOnClickListener(new View.OnClickListener() {	   	  
        @Override
        public void onClick(View view) {
          mOnClickListener.onCheckBoxClicked(finalParent, view, id, finalPosition);
        }
      });
    }

	  
    ChannelData channelData = getChannel(data.getChannelId());
    if (channelData != null) {
      // The logo replaces the channel name. The name is shown when there is no channel data or no
      // logo path.
      final String imagePath = ImageUtil.getChannelLogo(channelData.getChannelLogos(), ImageUtil.LOGO_7_32);
      
      //Fill channel logo icon and hide the channel name
      if (!TextUtils.isEmpty(imagePath)) {
        holder.mChannelName.setVisibility(View.GONE);
        holder.mChannelLogo.setVisibility(View.VISIBLE);
        
        //Load image
        Glide.with(getContext())
             .load(imagePath)
             .into(holder.mChannelLogo);
      }
      
      else {
        holder.mChannelName.setVisibility(View.VISIBLE);
        holder.mChannelLogo.setVisibility(View.GONE);
      }
    }
    
    //No channel data - show name
    else {
      holder.mChannelName.setVisibility(View.VISIBLE);
      holder.mChannelLogo.setVisibility(View.GONE);
    }
     
    return result;
  }

  

  /**
   * An expiration of 0 or -1 means "never expires". Other values are skipped once they are at or
   * before now.
   */
  private void filterByType() {
    mFilteredRecordingData.clear();
    long currentTime = TimeUtil.getCurrentUnixTime();
	  
    switch (mRecordingType) {
      case RECORDED:
        for (RecordingData recording : mRecordingData) {
          //Skip expired recordings
          if ((recording.getExpirationTime() != 0 && recording.getExpirationTime() != -1) && recording.getExpirationTime() <= currentTime) {
            continue;
          }
		 
          // RECORDED: an item with an availability time is kept only if that time is before now.
          // An item without one is kept only once its program has ended. For example, with
          // now=1000, availableFrom=0 and epgEnd=1200, it is not kept here.
          if ((recording.getRecordingAvailableFrom() != 0 && recording.getRecordingAvailableFrom() != -1) || recording.getEpgEndTime() >= currentTime) {
            //Add to the filtered list only if previously recorded
            if (recording.getRecordingAvailableFrom() != 0 && recording.getRecordingAvailableFrom() != -1 && recording.getRecordingAvailableFrom() < currentTime) {
              mFilteredRecordingData.add(recording);
            }
            continue;
          }

          //No availability time and the program has already ended
          mFilteredRecordingData.add(recording);
        }
        break;
		
      case SCHEDULED:
        for (RecordingData recording : mRecordingData) {
          //Skip expired recordings
          if ((recording.getExpirationTime() != 0 && recording.getExpirationTime() != -1) && recording.getExpirationTime() <= currentTime) {
            continue;
          }
		 
          // SCHEDULED: an item with an availability time is kept only if that time is at or after
          // now. An item without one is kept while its program has not ended. The same example
          // item (now=1000, availableFrom=0, epgEnd=1200) is kept here, so it appears only in this
          // list.
          if ((recording.getRecordingAvailableFrom() != 0 && recording.getRecordingAvailableFrom() != -1) || recording.getEpgEndTime() < currentTime) {
            //Add to the filtered list only if not previously recorded
            if (recording.getRecordingAvailableFrom() >= currentTime) {
               mFilteredRecordingData.add(recording);
            }
            continue;
          }

          //No availability time and the program has not ended yet
          mFilteredRecordingData.add(recording);
        }
        break;
		
      default:
        break;
    }
		
    // This resolves to ArrayAdapter's one-argument addAll, not the two-argument method above. It
    // appends to whatever the adapter already holds.
    this.addAll(mFilteredRecordingData);
  }

  

  //Entry item width determines the row width - set it to the display width
  protected void setEntryItemWidth(View rowView) {
    //Entry of item and the whole row
    View entryView = (View)rowView.findViewById(R.id.recording_entry);

    // The row's width is fixed to the full display width in pixels.
    entryView.getLayoutParams().width = (int)DisplayUtils.getDisplayWidthInPx(getContext());
  }
	
  

  public ChannelData getChannel(int channelId) {
    // The result can be null. getView then shows the channel name.
    return EpgUtils.getChannelsData().getChannelById(channelId);
  }
  
  

  public interface OnClickListener {
    void onCheckBoxClicked(ViewGroup parent, View view, long id, int position);
	void onStartPlayback(ViewGroup parent, View view, long id, int position);
  }
}
