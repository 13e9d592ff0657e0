/*
 * An expandable list that keeps at most one group open by listening to its own expand events and
 * collapsing the group opened before. The constructors that take attributes also read an
 * isExpandable flag from the layout XML and expose it through getIsExpandable, so code building
 * the adapter can pass it on.
 */
package com.evvitix.ixonosott.temp1.live;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

import com.evvitix.ixonosott.temp1.R;

public class LiveProgramListView extends ExpandableListView implements ExpandableListView.OnGroupExpandListener
{
	private boolean mIsExpandable;
	/**
	 * -1 means no group has been expanded yet.
	 */
	private int mLastExpandedPosition;
	
	/**
	 * With no attributes, mIsExpandable stays false.
	 */
	public LiveProgramListView(Context context)
	{
		super(context);
		
		mIsExpandable = false;
		mLastExpandedPosition = -1;
		setOnGroupExpandListener(this);
	}
	
	public LiveProgramListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		mIsExpandable = false;
		mLastExpandedPosition = -1;
		setIsExpandable(context, attrs);
		setOnGroupExpandListener(this);
	}
	
	public LiveProgramListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		mIsExpandable = false;
		mLastExpandedPosition = -1;
		setIsExpandable(context, attrs);
		setOnGroupExpandListener(this);
	}
	
	public LiveProgramListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);

		mIsExpandable = false;
		mLastExpandedPosition = -1;
		setIsExpandable(context, attrs);
		setOnGroupExpandListener(this);
	}
	
	/**
	 * The flag defaults to false when the attribute is absent. recycle returns the TypedArray to
	 * the framework and must come after the read.
	 */
	public void setIsExpandable(Context context, AttributeSet attrs)
	{
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.LiveProgramListView);
		mIsExpandable = ta.getBoolean(R.styleable.LiveProgramListView_isExpandable, false);
		ta.recycle();
	}
	
	public boolean getIsExpandable()
	{
		return mIsExpandable;
	}
	
	@Override
	public void onGroupExpand(int groupPosition) 
	{
		// For example, with group 2 open, expanding group 5 collapses 2 and records 5. Expanding
		// the recorded group again skips the collapse.
		if (mLastExpandedPosition != -1 && groupPosition != mLastExpandedPosition)
		{
			collapseGroup(mLastExpandedPosition);
		}
		
		mLastExpandedPosition = groupPosition;
	}
}
