/*
 * Plays one video in a fullscreen, keep-screen-on activity, looping it until the user closes the
 * screen. The address comes from the url extra, and without one the activity finishes immediately.
 * An http address is played only when NHelperValidator accepts it as a video file; otherwise an
 * error text is shown. A player listener drives the loading and progress views, and onDestroy
 * releases the player.
 */
package ir.obsanor.ui.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;

import info.bramevik.framework.helper.NHelperString;
import info.bramevik.framework.helper.NHelperValidator;
import info.bramevik.framework.helper.NLog;

import ir.obsanor.R;

public class VideoPlayerActivity extends Activity {
    /**
     * Defaults to empty so the emptiness check after the extras also covers a missing bundle or a
     * missing key.
     */
    private String url = "";

    private TextView tvError;
    private PlayerView playerView;
    private LinearLayout closeButton;
    private ExoPlayer player;
    private ProgressBar progress_bar;
    private LinearLayout loading;
    private SpinKitView spinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_video_player);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if(extras.containsKey("url"))
                url = extras.getString("url");
        }

        // Returning here leaves player null, which is why onDestroy checks it before releasing.
        if(NHelperString.isNullOrEmpty(url)){
            finish();
            return;
        }

        playerView = findViewById(R.id.playerView);
        closeButton = findViewById(R.id.closeButton);
        progress_bar = findViewById(R.id.progress_bar);
        loading = findViewById(R.id.loading);
        tvError = findViewById(R.id.tvError);
        spinner = findViewById(R.id.spin_kit);

        closeButton.setOnClickListener(this::onCloseClicked);

        // Both stay hidden until buffering or the validation below shows one of them.
        progress_bar.setVisibility(View.GONE);
        tvError.setVisibility(View.GONE);

        player = new ExoPlayer.Builder(this).build();
        playerView.setPlayer(player);
        playerView.setUseController(true);
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);

        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int playbackState) {
                NLog.print("playbackState " + playbackState);

                // Only READY and BUFFERING change views, and other states leave them as they are.
                // A progress bar shown during buffering is hidden again by the next READY.
                if(playbackState == Player.STATE_READY){
                    loading.setVisibility(View.GONE);
                    progress_bar.setVisibility(View.GONE);
                }
                else if(playbackState == Player.STATE_BUFFERING){
                    progress_bar.setVisibility(View.VISIBLE);
                }
            }
        });

        // REPEAT_MODE_ONE restarts the same item whenever it reaches its end.
        player.setRepeatMode(ExoPlayer.REPEAT_MODE_ONE);

        // An address that does not start with http gets neither playback nor an error text; the
        // views keep the state set above and in the layout.
        if (url.startsWith("http")) {
            if (!NHelperValidator.isVideoFile(url)) {
                tvError.setVisibility(View.VISIBLE);
                tvError.setText(getString(R.string.video_not_exists));
            } else {
                MediaItem mediaItem = MediaItem.fromUri(Uri.parse(url));
                player.setMediaItem(mediaItem);
                player.prepare();
                player.play();
            }
        }
    }

    private void onCloseClicked(View view) {
        finish();
    }

    @Override
    public void onDestroy() {
        // Frees the player's resources and clears the field; the null check covers the early
        // finish in onCreate, before a player exists.
        if (player != null) {
            player.release();
            player = null;
        }

        super.onDestroy();
    }
}
