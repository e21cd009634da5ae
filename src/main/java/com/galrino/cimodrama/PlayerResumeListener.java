/*
 * Handles the two answers of ResumeDialog for Pro_PlayerActivity. Resuming passes the resumeAt
 * value fixed at construction to the player, and starting over passes 0; both then call l(true).
 */
package com.galrino.cimodrama;

import resume.ResumeDialog;

class PlayerResumeListener implements ResumeDialog.ResumeListener {
                final Pro_PlayerActivity playerActivity;
                final long resumeAt;
                PlayerResumeListener(Pro_PlayerActivity playerActivity, long resumeAt) {
                    this.playerActivity = playerActivity;
                    this.resumeAt = resumeAt;
                }
                @Override public void onResume() {
                    // Both handlers skip the player calls when player is null and swallow any
                    // exception, so the dialog callback never throws.
                    try {
                        if (playerActivity.player != null) {
                            playerActivity.player.K(resumeAt);
                            playerActivity.player.l(true);
                        }
                    } catch (Exception ignored) {}
                }
                @Override public void onStartOver() {
                    try {
                        // Runs before the null check, so the saved position is cleared even when
                        // no player exists.
                        playerActivity.clearPlaybackPositionForCurrentOmission();
                        if (playerActivity.player != null) {
                            playerActivity.player.K(0L);
                            playerActivity.player.l(true);
                        }
                    } catch (Exception ignored) {}
                }
            }
