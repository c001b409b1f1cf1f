package com.jalrorel.game.wgames4in1f;

// The owner that a DialogHelper is made for.
public interface DialogOwner
{
}
