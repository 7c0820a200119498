/*
 * Setup runs in two stages: onCreate wires the views and controllers, and the first global layout
 * pass calls initProject, which creates the AudioProcessor and the AudioPlayer built on it.
 * Controllers reach both through the PlayerControls methods, so none of these methods may be used
 * before initProject has run. Positions reported by the playback thread are moved to the UI
 * thread, and onDestroy stops playback and the spectrum and saves the configuration.
 */
package lorrevel.musictrans;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import lorrevel.musictrans.audio.AudioFile;
import lorrevel.musictrans.audio.AudioPlayer;
import lorrevel.musictrans.audio.AudioProcessor;
import lorrevel.musictrans.config.FloorThreshold;
import lorrevel.musictrans.config.HistoryWeight;
import lorrevel.musictrans.config.MinPeakRatio;
import lorrevel.musictrans.config.PeakCount;
import lorrevel.musictrans.config.PeakThreshold;
import lorrevel.musictrans.config.SmoothingFrames;
import lorrevel.musictrans.config.presets.SpectrumPreset;
import lorrevel.musictrans.dialog.EqualizerController;
import lorrevel.musictrans.dialog.LoopController;
import lorrevel.musictrans.dialog.PanningController;
import lorrevel.musictrans.dialog.VoiceFilterController;
import lorrevel.musictrans.dialog.SpectrumController;
import lorrevel.musictrans.dialog.SpeedController;
import lorrevel.musictrans.dialog.TransportController;
import lorrevel.musictrans.dialog.WaveController;
import lorrevel.musictrans.views.LoopSelectorView;
import lorrevel.musictrans.views.PianoView;
import lorrevel.musictrans.views.SpectrumView;
import lorrevel.musictrans.views.TimeView;
import lorrevel.musictrans.views.WaveView;
import lorrevel.musictrans.views.ZoomIndicatorView;

/**
 * The player screen of one project: waveform with loop and time, transport, speed, spectrum with
 * piano, and the voice filter, panning and equalizer dialogs.
 */
public class PlayerActivity extends Activity implements PlayerControls {
	private static final String TAG = PlayerActivity.class.getSimpleName();

	/**
	 * Int extra: the index of the project in ProjectManager.
	 */
	public static final String EXTRA_PROJECT = "project";

	/**
	 * A whole second per processor buffer is a whole number of frames at any sample rate.
	 */
	private static final int PROCESSOR_BUFFER_MS = 1000;
	private static final int PLAYBACK_BUFFER_SIZE = AudioProcessor.BUFFER_SIZE * 2;

	static {
		// Once per process: ConfigManager keeps them for every later screen.
		ConfigManager.registerConfig(new PeakThreshold());
		ConfigManager.registerConfig(new FloorThreshold());
		ConfigManager.registerConfig(new HistoryWeight());
		ConfigManager.registerConfig(new PeakCount());
		ConfigManager.registerConfig(new MinPeakRatio());
		ConfigManager.registerConfig(new SmoothingFrames());
		ConfigManager.registerPreset(new SpectrumPreset());
	}

	/**
	 * The project being played, found by its index when onCreate runs.
	 */
	AudioFile project;
	/**
	 * Null until initProject runs; a non-null value also marks the project as set up, which
	 * initProject and onDestroy both test.
	 */
	AudioProcessor processor = null;
	AudioPlayer engine = null;
	TimeController timeController;
	/**
	 * These three controllers take the activity in their constructors, so they are created in
	 * onCreate; the others exist from construction and are attached there.
	 */
	VoiceFilterController voiceFilterController;
	PanningController panningController;
	EqualizerController equalizerController;
	WaveController waveController = new WaveController();
	LoopController loopController = new LoopController();
	TransportController transportController = new TransportController();
	SpeedController speedController = new SpeedController();
	SpectrumController spectrumController = new SpectrumController();

	private View main;
	private View voiceFilterButton;
	private View panningButton;
	private View equalizerButton;
	private View loopButton;
	private TextView noteRangeLabel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.player);
		// A missing extra opens project 0.
		project = ProjectManager.getInstance(this).getProject(getIntent().getIntExtra(EXTRA_PROJECT, 0));
		Log.d(TAG, "open " + project);

		timeController = new TimeController(this);
		voiceFilterController = new VoiceFilterController(this);
		panningController = new PanningController(this);
		equalizerController = new EqualizerController(this);

		main = findViewById(R.id.playerMain);
		voiceFilterButton = findViewById(R.id.pitch);
		panningButton = findViewById(R.id.transport);
		equalizerButton = findViewById(R.id.gain);
		loopButton = findViewById(R.id.loopPlayhead);
		noteRangeLabel = (TextView) findViewById(R.id.noteRange);

		PlayerButtonClickListener buttonListener = new PlayerButtonClickListener(this);
		voiceFilterButton.setOnClickListener(buttonListener);
		panningButton.setOnClickListener(buttonListener);
		equalizerButton.setOnClickListener(buttonListener);

		WaveView waveView = (WaveView) findViewById(R.id.waveView);
		waveView.setLoopSelectorView((LoopSelectorView) findViewById(R.id.loopSelector));
		waveView.setZoomIndicatorView((ZoomIndicatorView) findViewById(R.id.zoomIndicator));
		waveController.attach(this, waveView, (TimeView) findViewById(R.id.timeView));
		loopController.attach(this, main, waveView);
		transportController.attach(this, main);

		findViewById(R.id.play).setOnClickListener(new PlayClickListener(this));
		findViewById(R.id.stop).setOnClickListener(new StopClickListener(this));

		spectrumController.bind((SpectrumView) findViewById(R.id.spectrumView), (PianoView) findViewById(R.id.pianoView));
		ImageButton octaveDown = (ImageButton) findViewById(R.id.octaveDown);
		ImageButton octaveUp = (ImageButton) findViewById(R.id.octaveUp);
		octaveDown.setOnClickListener(new OctaveDownClickListener(this, octaveDown, octaveUp));
		octaveUp.setOnClickListener(new OctaveUpClickListener(this, octaveDown, octaveUp));
		// The octave lives in NativeInterface's static state, so a reopened player starts where
		// the last one left off; each button is disabled at its end of the range 0..maxOctave.
		int octave = NativeInterface.dspSpectrumGetOctave();
		octaveDown.setEnabled(octave > 0);
		octaveUp.setEnabled(octave < NativeInterface.maxOctave);
		updateNoteLabels(octave);

		// The wave needs its laid-out width, so the project is set up on the first layout pass.
		main.getViewTreeObserver().addOnGlobalLayoutListener(new PlayerLayoutListener(this));
	}

	/**
	 * Called on every layout pass; sets the project up on the first one only.
	 */
	public void initProject() {
		// Every later layout pass returns here, so the processor and player are built only once.
		if (processor != null) {
			return;
		}
		// This comes before everything below, since speedController.bind reaches the processor
		// through setTempo and updateView reads its flags.
		processor = new AudioProcessor(project, PROCESSOR_BUFFER_MS);
		// The player is built on the processor and uses the project's own sample rate and channel
		// count.
		engine = new AudioPlayer(processor, PLAYBACK_BUFFER_SIZE, project.getFreq(), project.getChannels());
		engine.setListener(new PlayerSeekCallback(this));
		waveController.load(project);
		// Binding sets the bar to 100%, which reaches the processor through setTempo.
		speedController.bind(this, main);
		voiceFilterController.reset();
		panningController.reset();
		equalizerController.reset();
		ConfigManager.loadConfig(this);
		spectrumController.start();
		updateView();
	}

	/**
	 * Leaving the screen ends playback and the spectrum and keeps the visualizer settings.
	 */
	@Override
	protected void onDestroy() {
		// processor is still null when no layout pass has run, so nothing was started and nothing
		// is saved.
		if (processor != null) {
			timeController.stop();
			spectrumController.stop();
			ConfigManager.saveConfig(this);
		}
		super.onDestroy();
	}

	/**
	 * Called from the playback thread with each position played.
	 */
	public void updateTime(int pos) {
		// Views may only be changed on the UI thread, so the position is handed over in a
		// runnable.
		runOnUiThread(new UpdateTimeRunnable(this, pos));
	}

	/**
	 * The keyboard's 60 keys run from C of the octave to B four octaves up.
	 */
	public void updateNoteLabels(int octave) {
		// For example, octave 1 gives C1 to B5.
		noteRangeLabel.setText(getString(R.string.player_note_range)
				.replace("{low}", "C" + octave)
				.replace("{high}", "B" + (octave + 4)));
		spectrumController.setOctave(octave);
	}

	@Override
	public Context getContext() {
		return this;
	}

	/**
	 * The speed bar: progress 75 is normal speed.
	 */
	@Override
	public void setTempo(int progress) {
		// processor is null until initProject runs, so the speed bar must not reach this before
		// then.
		processor.setTempo(progress);
	}

	@Override
	public void togglePause() {
		// A stopped player is started through the time controller instead of toggled; otherwise
		// the spectrum keeps updating only while the sound plays.
		if (!engine.isRunning()) {
			timeController.play();
			return;
		}
		engine.togglePause();
		spectrumController.setUpdating(!engine.isPaused());
	}

	/**
	 * Moves the play position to sample pos: fromWave is true for a tap on the wave, false for
	 * rewind; both move the same way. While stopped, the next start plays from there.
	 */
	@Override
	public void seekToSample(int pos, boolean fromWave) {
		// whole frames only, so the channels keep their order
		pos -= pos % project.getChannels();
		// For example, with 2 channels sample 1001 has become 1000. A running player moves both
		// the processor and the player so they agree, while a stopped one only records the start.
		if (engine.isRunning()) {
			processor.setSamplePos(pos);
			engine.seekTo(pos);
		} else {
			timeController.startPosition = pos;
		}
		// The cursor moves in both cases, so the wave shows the new position even while stopped.
		waveController.updateCursor(pos);
	}

	// WaveView.pixelToTime multiplies these two into samples per second.
	@Override
	public int getSampleRate() {
		return project.getFreq();
	}

	@Override
	public int getChannels() {
		return project.getChannels();
	}

	@Override
	public AudioPlayer getSession() {
		return engine;
	}

	@Override
	public AudioProcessor getProcessor() {
		return processor;
	}

	@Override
	public void updateView() {
		// The flags are read afresh on every call; the buttons hold no state of their own.
		voiceFilterButton.setSelected(processor.isVoiceRemoval());
		panningButton.setSelected(processor.isSpectrumOn());
		equalizerButton.setSelected(processor.isFilterOn());
		loopButton.setSelected(processor.isLooping());
	}

	@Override
	public void stop() {
		// Stopping goes through the time controller, the same path onDestroy uses.
		timeController.stop();
	}
}
