package app.runtime;

public final class FloatBox {
    public float value;
}
