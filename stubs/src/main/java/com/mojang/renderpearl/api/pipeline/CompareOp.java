// Stand-in for CompareOp (com.mojang.renderpearl.api.pipeline): a depth test.
package com.mojang.renderpearl.api.pipeline;

public enum CompareOp { GREATER_THAN_OR_EQUAL }
