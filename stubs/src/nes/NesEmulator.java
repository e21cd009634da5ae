package nes;

// Stand-in for the NES framework's native emulation core (no native library here); registered by MyApplication.
public class NesEmulator {
}
