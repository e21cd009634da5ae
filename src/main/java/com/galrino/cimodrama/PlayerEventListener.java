package com.galrino.cimodrama;

/** Marks the listener that owns a player's state and error routing (Pro_PlayerActivity's inner PlayerEventListener). */
public interface PlayerEventListener {
}
