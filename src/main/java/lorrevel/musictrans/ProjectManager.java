/*
 * Holds one process-wide list of audio projects, stored as files in a "projects" directory under
 * the app's storage dir, plus a saved flag for whether the built-in demo entry is shown.
 * getInstance creates the manager on first use and loads the list. loadProjects rebuilds the list
 * from the .json files or, when the directory is empty and the demo is visible, from a single
 * in-memory demo entry with no file. removeProject deletes a project's files and its list entry,
 * and can also hide the demo for good.
 */
package lorrevel.musictrans;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import lorrevel.core.NumberParser;
import lorrevel.musictrans.audio.AudioFile;
import lorrevel.privcore.Alerts;

public class ProjectManager {
	private static final String PREF_DEMO_VISIBLE = "DemoSongVisible";

	public static final String DEMO_ID = "demo";

	private static final String TAG = ProjectManager.class.getSimpleName();
	/**
	 * Created once; the context passed to the first getInstance call is kept for the life of the
	 * process, and later contexts are ignored.
	 */
	private static ProjectManager instance = null;
	private ContextWrapper context;

	List projects = new ArrayList();
	/**
	 * Mirrors the DemoSongVisible preference, which defaults to true.
	 */
	boolean demoVisible = true;
	
	private ProjectManager(ContextWrapper context) {	
		this.context = context;
		getProjectsDir().mkdirs();
		loadDemoVisible();
	}

	public static ProjectManager getInstance(ContextWrapper context) {
		if (instance == null) {
			instance = new ProjectManager(context);
			instance.loadProjects();
		}
		return instance;
	}
	
	private SharedPreferences getPrefs() {
		return context.getSharedPreferences("ProjectManager", Context.MODE_PRIVATE);
	}
	
	private void loadDemoVisible() {
		this.demoVisible = getPrefs().getBoolean(PREF_DEMO_VISIBLE, true);
	}
	
	private void saveDemoVisible() {
		SharedPreferences.Editor editor = getPrefs().edit();
		editor.putBoolean(PREF_DEMO_VISIBLE, this.demoVisible);
		editor.commit();
	}
	
	public String sanitizeName(String name) {
		return NumberParser.toFileName(name);
	}

	public AudioFile getProject(int index) {
		// Returns null for an index at or past the end of the list.
		return (index < projects.size() ? (AudioFile) projects.get(index) : null);
	}

	public void loadProjects() {
		this.projects.clear();
		File dir = getProjectsDir();
		File[] files = (dir.exists() ? dir.listFiles() : null);
		// The demo appears only when the directory holds no files at all. If files exist but none
		// is a loadable .json, the list stays empty.
		if ((files == null || files.length == 0) && demoVisible) {
			AudioFile project = new AudioFile(null);
			project.setTitle("Demo song");
			project.setArtist("Lucas Andrade");
			project.setAlbum("En tu viaje");
			project.setFreq(44100);
			project.setChannels(2);
			project.setLength(5411597);
			project.setTime(235000);
			projects.add(project);
		} else if (files != null) {
			for (File f : files) {
				Log.d(TAG, "found:" + f);
				if (f.isFile() && f.getName().endsWith(".json")) {
					Log.d(TAG, "found project file:" + f);
					AudioFile project = new AudioFile(f);
					// A project whose load throws is left out, and the scan goes on with the other
					// files.
					try {
						project.load();
						projects.add(project);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	public void removeProject(AudioFile project,boolean removeDemoVisibility) {
		final String baseName = project.getBaseName();
		// The in-memory demo entry has no file; an imported demo is recognized by its base name.
		final boolean isDemo = (project.getFile() == null || baseName.equals(DEMO_ID));
		if (isDemo && removeDemoVisibility) {
			this.demoVisible = false;
			saveDemoVisible();
		}
		// An entry with no file is only removed from the list; there is nothing on disk to delete.
		if (project.getFile() != null) {
			File[] files = getProjectsDir().listFiles();
			if (files == null)
				return;
			for (File f : files) {			
				// Only baseName plus one extension: "tone.mp3.wav" is another project's.
				if (f.isFile() && f.getName().startsWith(baseName + ".") && f.getName().lastIndexOf('.') == baseName.length()) {
					f.delete();
				}
			}
		}
		projects.remove(project);
	}

	public File getProjectsDir() {
		return new File(Alerts.getStorageDir(context), "projects");
	}

	/**
	 * Tries baseName.wav, then baseName-1.wav, -2 and so on: if song.wav and song-1.wav exist, the
	 * result is "song-2". Once names up to -3000 are taken, it returns baseName unchanged.
	 */
	public String uniqueName(String baseName) {
		File dir = getProjectsDir();
		String suffix = "";
		File f = new File(dir, baseName + suffix + ".wav");
		int count = 0;
		while (f.exists()) {
			count++;
			suffix = "-" + count;
			f = new File(dir, baseName + suffix + ".wav");
			if (count >= 3000)
				return baseName;
		}
		return baseName + suffix;
	}

	/**
	 * Returns the live list, which loadProjects clears and refills in place.
	 */
	public List getProjects() {
		return projects;
	}

	public boolean hasProject(String name) {
		for (Object o : this.projects) {
			final AudioFile project = (AudioFile)o;
			// Matches on exact base name.
			if (project.getBaseName().equals(name))
				return true;
		}
		return false;
	}

	public void hideDemoSong() {
		demoVisible = false;
		saveDemoVisible();
	}

}
