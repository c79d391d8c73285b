// Stand-in for DepthStencilState (com.mojang.renderpearl.api.pipeline): depth test, write flag and bias.
package com.mojang.renderpearl.api.pipeline;

public record DepthStencilState(CompareOp test, boolean write, float biasScale, float biasConstant) {}
