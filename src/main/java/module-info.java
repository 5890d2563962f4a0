/**
 * The module exports only dravetro; its JavaFX modules are required transitively.
 */
module LDInspector {
    requires java.base;
    requires transitive javafx.graphics;
    requires transitive javafx.controls;
    requires com.google.gson;
    
    exports dravetro;
}
