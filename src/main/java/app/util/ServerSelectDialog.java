/*
 * Offers up to five server buttons for one episode and, on a tap, starts playback with the chosen
 * server's id. onCreate reveals a button only when its id is non-empty, then attaches listeners.
 * The listeners share episode, category, serverMethod and decode and differ only in the id they
 * pass. AppConfig.useLauncher picks the route: either an explicit intent to X_PlayerActivity
 * carrying these values as extras, or AppLauncher.startActivityWithIds with the same values and
 * the activity name.
 */
package app.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.galrino.cimodrama.R;
import com.galrino.cimodrama.X_PlayerActivity;

public class ServerSelectDialog extends Dialog {

    /**
     * Each id must be non-null because onCreate calls equals on it; an empty string leaves the
     * matching button unrevealed.
     */
    String server1Id, server2Id, server3Id, server4Id, server5Id;
    String episode;
    String serverMethod;
    String category, decode;
    /**
     * The same context builds the dialog and starts the player, so a tap launches from whatever
     * context created the dialog.
     */
    public Context context;
    Button server1Button, server2Button, server3Button, server4Button, server5Button;


    /**
     * Argument order matters: episode, category, serverMethod and decode come before the five
     * server ids.
     */
    public ServerSelectDialog(Context context, String episode, String category, String serverMethod, String decode, String server1, String server2, String server3, String server4, String server5, int i) {
        super(context);
        this.context = context;
        this.server1Id = server1;
        this.server2Id = server2;
        this.server3Id = server3;
        this.server4Id = server4;
        this.server5Id = server5;
        this.episode = episode;
        this.category = category;
        this.serverMethod = serverMethod;
        this.decode = decode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.server_custom_dialog);
        server1Button = (Button) findViewById(R.id.server1);
        server2Button = (Button) findViewById(R.id.server2);
        server3Button = (Button) findViewById(R.id.server3);
        server4Button = (Button) findViewById(R.id.server4);
        server5Button = (Button) findViewById(R.id.server5);

        // Only VISIBLE is ever set here, so the layout's own visibility applies to any button
        // whose id is empty.
        if (!server1Id.equals("")) {
            server1Button.setVisibility(View.VISIBLE);
        }
        if (!server2Id.equals("")) {
            server2Button.setVisibility(View.VISIBLE);
        }
        if (!server3Id.equals("")) {
            server3Button.setVisibility(View.VISIBLE);
        }
        if (!server4Id.equals("")) {
            server4Button.setVisibility(View.VISIBLE);
        }
        if (!server5Id.equals("")) {
            server5Button.setVisibility(View.VISIBLE);
        }


        server1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The value of useLauncher at tap time decides the route, not its value when the
                // dialog was built.
                if (!AppConfig.useLauncher) {
                    Intent intent = new Intent(context, X_PlayerActivity.class);
                    intent.putExtra("id", server1Id);
                    intent.putExtra("eps", episode);
                    intent.putExtra("cat", category);
                    // vid_id is fixed at 0 for every server; only id changes between buttons.
                    intent.putExtra("vid_id", 0);
                    intent.putExtra("serverMethod", serverMethod);
                    intent.putExtra("decode", decode);
                    // NEW_TASK lets startActivity work from a context that is not an activity.
                    // CLEAR_TOP finishes activities above an existing X_PlayerActivity in the task
                    // instead of stacking another.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else {
                    // The launcher path gets the same values except vid_id and the flags, plus the
                    // target activity's simple name as a string.
                    AppLauncher.startActivityWithIds(context, server1Id, episode, category, serverMethod, decode, "X_PlayerActivity");
                }
            }
        });
        // Same route as server 1, sending server2Id as id, so a tap here plays the second server
        // with the shared episode values.
        server2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppConfig.useLauncher) {
                    Intent intent = new Intent(context, X_PlayerActivity.class);
                    intent.putExtra("id", server2Id);
                    intent.putExtra("eps", episode);
                    intent.putExtra("cat", category);
                    intent.putExtra("vid_id", 0);
                    intent.putExtra("serverMethod", serverMethod);
                    intent.putExtra("decode", decode);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else {
                    AppLauncher.startActivityWithIds(context, server2Id, episode, category, serverMethod, decode, "X_PlayerActivity");
                }
            }
        });
        // Same route as server 1, sending server3Id as id, so a tap here plays the third server
        // with the shared episode values.
        server3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppConfig.useLauncher) {
                    Intent intent = new Intent(context, X_PlayerActivity.class);
                    intent.putExtra("id", server3Id);
                    intent.putExtra("eps", episode);
                    intent.putExtra("cat", category);
                    intent.putExtra("vid_id", 0);
                    intent.putExtra("serverMethod", serverMethod);
                    intent.putExtra("decode", decode);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else {
                    AppLauncher.startActivityWithIds(context, server3Id, episode, category, serverMethod, decode, "X_PlayerActivity");
                }
            }
        });

        // Same route as server 1, sending server4Id as id, so a tap here plays the fourth server
        // with the shared episode values.
        server4Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppConfig.useLauncher) {
                    Intent intent = new Intent(context, X_PlayerActivity.class);
                    intent.putExtra("id", server4Id);
                    intent.putExtra("eps", episode);
                    intent.putExtra("cat", category);
                    intent.putExtra("vid_id", 0);
                    intent.putExtra("serverMethod", serverMethod);
                    intent.putExtra("decode", decode);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else {
                    AppLauncher.startActivityWithIds(context, server4Id, episode, category, serverMethod, decode, "X_PlayerActivity");
                }
            }
        });

        // Same route as server 1, sending server5Id as id, so a tap here plays the fifth server
        // with the shared episode values.
        server5Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppConfig.useLauncher) {
                    Intent intent = new Intent(context, X_PlayerActivity.class);
                    intent.putExtra("id", server5Id);
                    intent.putExtra("eps", episode);
                    intent.putExtra("cat", category);
                    intent.putExtra("vid_id", 0);
                    intent.putExtra("serverMethod", serverMethod);
                    intent.putExtra("decode", decode);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else {
                    AppLauncher.startActivityWithIds(context, server5Id, episode, category, serverMethod, decode, "X_PlayerActivity");
                }
            }
        });


    }

}
