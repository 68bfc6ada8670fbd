package com.velviria;

public interface InsideListener {
	public abstract void Enable();

	public abstract void Disable();
}
