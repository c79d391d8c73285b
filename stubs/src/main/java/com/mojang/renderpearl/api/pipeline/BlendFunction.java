// Stand-in for BlendFunction (com.mojang.renderpearl.api.pipeline): how a colour target blends.
package com.mojang.renderpearl.api.pipeline;

public enum BlendFunction { TRANSLUCENT }
