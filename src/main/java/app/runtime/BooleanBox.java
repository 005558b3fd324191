package app.runtime;

public final class BooleanBox {
    public boolean value;
}
