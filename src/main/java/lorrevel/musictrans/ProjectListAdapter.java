/*
 * Shows the ProjectManager's project list in a list view, one row per AudioFile with cover art,
 * tags, channel mode, duration and size. setProjects must be called before the list asks for rows,
 * since every count and every row is read through it. Two helpers turn the duration and the size
 * into short text.
 */
package lorrevel.musictrans;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import lorrevel.musictrans.audio.AudioFile;
import lorrevel.privcore.NetUtils;

public class ProjectListAdapter extends BaseAdapter {
	private ProjectManager projects;
	/**
	 * Static and replaced by each new adapter, so all instances share the inflater from the
	 * context passed most recently.
	 */
	private static LayoutInflater inflater = null;
	private static final int KB = 1024;
	private static final int MB = KB * KB;
	private static final int GB = MB * KB;

	public ProjectListAdapter(Context c) {
		inflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Takes milliseconds and drops remainders: 235000 gives 235 s, so ss=55, mm=3 and h=0, and the
	 * no-hour branch builds "3m " followed by the padded seconds.
	 */
	private static String formatTime(int time) {
		time /= 1000;
		int ss = time % 60;
		time /= 60;
		int mm = time % 60;
		int h = time / 60;
		if (h > 0) {
			return ""+h+"h "+NetUtils.padLeft(""+mm,2)+"m "+NetUtils.padLeft(""+ss,2)+"s";	
		} else {
			return ""+mm+"m "+NetUtils.padLeft(""+ss,2)+"s";
		}
	}

	/**
	 * Picks the largest unit the size strictly exceeds and prints one truncated decimal. For
	 * example, 1572864 bytes exceeds MB, giving 1 and 524288*10/1048576=5, so "1.5MB". Exactly
	 * 1048576 bytes is not above MB, so it prints as "1024.0KB".
	 */
	private static String formatSize(long size) {
		if (size > GB) {
			return (int)(size / GB) + "." + (int)(size % GB * 10f / GB) +"GB";
		} else if (size > MB) {
			return (int)(size / MB) + "." + (int)(size % MB * 10f / MB) +"MB";
		} else {
			return (int)(size / KB) + "." + (int)(size % KB * 10f / KB) +"KB";
		}
	}

	
	public void setProjects(ProjectManager projects) {
		this.projects = projects;
	}
	
	@Override
	public int getCount() {
		return projects.getProjects().size();
	}

	@Override
	public Object getItem(int index) {
		return projects.getProjects().get(index);
	}

	@Override
	public long getItemId(int index) {
		// The id is simply the position.
		return index;
	}

	@Override
	public View getView(int position, View originalView, ViewGroup parent) {
        View view = originalView;
        // Reuses the recycled row when the list passes one; otherwise inflates a new row.
        if (originalView == null)
            view = inflater.inflate(R.layout.project_list_item, null);
        TextView title = (TextView)view.findViewById(R.id.title);
        TextView artist = (TextView)view.findViewById(R.id.artist);
        TextView album = (TextView)view.findViewById(R.id.album);
        TextView duration = (TextView)view.findViewById(R.id.duration);
        TextView size = (TextView)view.findViewById(R.id.size);
        TextView channelMode = (TextView)view.findViewById(R.id.freqs);
        ImageView coverart = (ImageView)view.findViewById(R.id.coverart);
        
        AudioFile project = (AudioFile) projects.getProjects().get(position); 
        
        Bitmap bitmap = project.getBitmap();
        if (bitmap != null) {
        	coverart.setImageBitmap(bitmap);
        } else {
        	coverart.setImageResource(R.drawable.note);
        }
        
        title.setText(project.getTitle());
        artist.setText(project.getArtist());
        album.setText(project.getAlbum());
        // Any channel count other than 2 is shown as MONO.
        channelMode.setText(project.getChannels() == 2 ? "STEREO" : "MONO");
        duration.setText(formatTime((int)project.getTime()));
        size.setText(formatSize(project.getLength()));
        return view;
	}

	
}
