/*
 * Lists the raw track files in the service's folder, newest first and without the track currently
 * being recorded, and shows each as a TrackFileView. It keeps a running byte total of the folder,
 * which addTrack and deleteTrack adjust.
 */
package com.norvevex.android.games.babbler;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

public class TrackListAdapter
extends BaseAdapter {
	private BabblerActivity m_Context;

	private String m_Path;
	private long m_TotalSize;
	private ArrayList<String> m_List = new ArrayList<String>();

	public String getPath() { return m_Path; }
	public long getTotalSize() { return m_TotalSize; }

	public TrackListAdapter(BabblerActivity context,
			SoundService svc
	) {
		String path = svc.getPath();
		m_Context = context;
		// The trailing slash lets file names be appended directly to the path.
		if (!path.endsWith("/")) {
			m_Path = path + '/';
		}
		else {
			m_Path = path;
		}

		// A folder that cannot be listed (storage unmounted) holds nothing.
		String[] fl = new File(m_Path).list();
		// Counts every file in the folder, peak and property files included, not only raw tracks.
		for (int i = 0; fl != null && i < fl.length; i++) {
			File fx = new File(m_Path + fl[i]);
			m_TotalSize += fx.length();
		}

		TrackUtils.fillTimeSortedRawTrackFileList(m_Path, m_List);

		String rec = svc.getCurrentlyRecordingTrackFileName();
		// remove(Object) leaves the list unchanged when the name is null or absent.
		m_List.remove(rec);
	}

	public ArrayList<String> getList() { return m_List; }

	@Override
	public int getCount() {
		return m_List.size();
	}

	@Override
	public Object getItem(int position) {
		return m_List.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Derived from the path's hash, so two distinct paths can share an id.
		return (m_List.get(position).hashCode());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view only gets new text, which onDraw detects and queues for rebuilding. The
		// 150x48 size set here is the size the worker paints.
		TrackFileView tv = (TrackFileView)convertView;
		if (tv == null) {
        	tv = new TrackFileView(m_Context);
			tv.setLayoutParams(new AbsListView.LayoutParams(150, 48));
		}
        tv.setText(m_List.get(position));
		return(tv);
	}

	public void addTrack(String fileName) {
		// Inserted at the top to match the newest-first order; its size is read at the time of the
		// call.
		m_List.add(0, fileName);
		File fx = new File(fileName);
		m_TotalSize += fx.length();
	}

	public boolean deleteTrack(String fileName) {
		long szdel = TrackUtils.deleteAllTrackFiles(fileName);
		if (szdel > 0) {
			Toast.makeText(m_Context, "Deleted: " + fileName, Toast.LENGTH_SHORT).show();
		}
		// Clamped so the total never goes below zero. The name is removed from the list even when
		// nothing was deleted.
		m_TotalSize -= szdel;
		if (m_TotalSize < 0) {
			m_TotalSize = 0;
		}
		return m_List.remove(fileName);
	}
}
