// Stand-in for the Fabric loader's EnvType: which side the game runs as.
package net.fabricmc.api;

public enum EnvType { CLIENT, SERVER }
