package com.renvorio.pacs.listtext.swingx.plaf.nimbus;

import com.renvorio.pacs.listtext.swingx.plaf.nimbus.painters.AbstractCustomButtonPainter;
import com.renvorio.pacs.listtext.swingx.plaf.nimbus.painters.AbstractCustomRegionPainter;
import com.renvorio.pacs.listtext.swingx.plaf.nimbus.painters.AbstractCustomRegionPainter.CustomPaintContext;
import com.renvorio.pacs.listtext.swingx.plaf.nimbus.painters.AbstractCustomToggleButtonPainter;
import com.renvorio.pacs.logging.ALogger;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;
import javax.swing.tree.DefaultTreeCellRenderer;

import sun.swing.DefaultLookup;

/**
 * Class containing util methods for Nimbus LookAndFeel.
 */
@SuppressWarnings("restriction")
public class NimbusUtilities {

  /**
   * Key for the painter cache: painter class plus resizable insets. Both must be non-null, because
   * equals and hashCode dereference them.
   */
  private final static class UIDefaultsCacheKey {

    private Class<?> clazz;
    private Insets   insets;

    public UIDefaultsCacheKey(Class<?> clazz, Insets insets) {
      this.clazz = clazz;
      this.insets = insets;
    }

    @Override
    public boolean equals(Object obj) {
      if(obj instanceof UIDefaultsCacheKey) {
        Class<?> clazz = ((UIDefaultsCacheKey)obj).clazz;
        Insets insets = ((UIDefaultsCacheKey)obj).insets;
        // Insets compare by value, so two separately created Insets with equal sides hit the same
        // cache entry.
        return this.clazz.equals(clazz) && this.insets.equals(insets);
      }
      return super.equals(obj);
    }

    @Override
    public int hashCode() {
      String h1 = Integer.toString(clazz.hashCode());
      String h2 = Integer.toString(insets.hashCode());
      // Joins the two hash codes as decimal strings and hashes the result. For example, hash codes
      // 12 and 345 give the hash of "12345". This only has to be consistent with equals.
      return (h1 + h2).hashCode();
    }

  }

  private static Field fillBackground = null;

  /**
   * Init the {@link #fillBackground} field in {@link DefaultTreeCellRenderer}
   * by reflection for giving access to the otherwise inaccessible field.
   */
  static {
    try {
      // If the lookup fails, the field stays null, and fixJTreeCellRendererBackgroundJava7 then
      // only logs an error on each call.
      fillBackground = DefaultTreeCellRenderer.class.getDeclaredField("fillBackground");
      fillBackground.setAccessible(true);
    } catch (Exception e) {
      ALogger.getLogger(NimbusUtilities.class).error("Reflection problem", e);
    }
  }

  /**
   * Hashtable is synchronized, but a get followed by put is not atomic. Two threads can both build
   * painters for the same key, and the later put wins.
   */
  private static Map<UIDefaultsCacheKey, UIDefaults> defaultsCache = new Hashtable<UIDefaultsCacheKey, UIDefaults>();

  /**
   * Create an instance of {@link UIDefaults} which can be used for setting
   * Nimbus {@link PaintContext}s in controls. This {@link UIDefaults} can be
   * set with {@link JComponent#putClientProperty(Object, Object)} on the
   * appropriate control.
   * 
   * @return {@link UIDefaults} created for custom Nimbus {@link PaintContext}s
   */
  public static UIDefaults createDefaults() {
    // Initial capacity 20 covers the 13 button or 14 toggle-button painter keys plus margins
    // without an early rehash.
    return new UIDefaults(20, 0.75f);
  }

  /**
   * @see NimbusUtilities#setNimbusProperty(JComponent, String, Object, boolean)
   */
  public static void setNimbusProperty(JComponent component, String painterName, Object painter) {
    setNimbusProperty(component, painterName, painter, true);
  }

  /**
   * Sets the specified Nimbus property onto the specified
   * {@link JComponent}'s <code>Nimbus.Overrides</code> {@link UIDefaults}. If
   * the {@link JComponent} already has an existing <code>Nimbus.Overrides</code>
   * property set then this method will add the passed in parameters to those
   * existing ones.
   * 
   * @param component The component to put these parameters on
   * @param propertyName The name of the Nimbus UI property
   * @param propertyValue The value of the Nimbus UI property
   * @param inheritDefaults The negation of this value is set as the
   *        <code>Nimbus.Overrides.InheritDefaults</code> property for this
   *        component
   */
  public static void setNimbusProperty(JComponent component, String propertyName, Object propertyValue, boolean inheritDefaults) {
    // Copies the existing overrides into a new UIDefaults rather than changing them in place. Any
    // other component that shares the old instance keeps its old values.
    UIDefaults defaults = (UIDefaults)component.getClientProperty("Nimbus.Overrides");
    UIDefaults newDefaults = createDefaults();
    if(defaults != null) {
      newDefaults.putAll(defaults);
    }
    newDefaults.put(propertyName, propertyValue);
    // The flag is inverted: when inheritDefaults is true, Nimbus.Overrides.InheritDefaults is set
    // to false.
    component.putClientProperty("Nimbus.Overrides.InheritDefaults", !inheritDefaults);
    component.putClientProperty("Nimbus.Overrides", newDefaults);
  }

  /**
   * @see NimbusUtilities#setButtonPainter(JButton, Insets, Insets, Class, boolean)
   */
  public static void setButtonPainter(JButton button, Insets resizableInsets, Class<? extends AbstractCustomButtonPainter> painterClass) {
    setButtonPainter(button, resizableInsets, painterClass, true);
  }

  /**
   * @see NimbusUtilities#setButtonPainter(JButton, Insets, Insets, Class, boolean)
   */
  public static void setButtonPainter(JButton button, Insets resizableInsets, Class<? extends AbstractCustomButtonPainter> painterClass, boolean inheritDefaults) {
    setButtonPainter(button, resizableInsets, null, painterClass, inheritDefaults);
  }

  /**
   * Sets a custom Nimbus {@link PaintContext} on the specified
   * {@link JButton}'s <code>Nimbus.Overrides</code> {@link UIDefaults}. If
   * the passed in {@link JButton} already has an existing
   * <code>Nimbus.Overrides</code> property set then this method will add the
   * passed in parameters to those existing ones.
   * 
   * @param button - The {@link JButton} to put these properties on
   * @param resizableInsets - the {@link Insets} that are used for the
   *        {@link PaintContext} for the states in the painter class
   * @param contentMargins - the margins around the content; if <code>null</code>,
   *        no content margin is put
   * @param painterClass - the {@link Class} from which the appropriate painters
   *        are created using reflection
   * @param inheritDefaults - whether the <code>Nimbus.Overrides</code>
   *        property is set. If <code>true</code> then only the passed in
   *        parameters will be used
   */
  public static void setButtonPainter(JButton button, Insets resizableInsets, Insets contentMargins, Class<? extends AbstractCustomButtonPainter> painterClass, boolean inheritDefaults) {
    // Unlike setNimbusProperty, this writes into the existing overrides instance. Any other
    // component holding the same UIDefaults sees the change too.
    UIDefaults defaults = button.getClientProperty("Nimbus.Overrides") != null ? (UIDefaults)button.getClientProperty("Nimbus.Overrides") : createDefaults();

    // The cache is keyed only by painter class and insets. contentMargins are applied after the
    // cache step, so they never enter a cached entry.
    UIDefaultsCacheKey cacheKey = new UIDefaultsCacheKey(painterClass, resizableInsets);
    UIDefaults cachedDefaults = defaultsCache.get(cacheKey);
    if(cachedDefaults != null) {
      // On a cache hit, the painter instances are shared with every other button that used the
      // same class and insets.
      defaults.putAll(cachedDefaults);
    } else {
      // keys: <region>[<states>].backgroundPainter
      defaults.put("Button[Default].backgroundPainter", createPainter(painterClass, AbstractCustomButtonPainter.BACKGROUND_DEFAULT, CustomPaintContext.createNineSquareScaleInstance(resizableInsets, new Dimension(104, 33), false, Double.POSITIVE_INFINITY, 2.0)));
      defaults.put("Button[Default+Focused].backgroundPainter", createPainter(painterClass, AbstractCustomButtonPainter.BACKGROUND_DEFAULT_FOCUSED, CustomPaintContext.createNineSquareScaleInstance(resizableInsets, new Dimension(104, 33), false, Double.POSITIVE_INFINITY, 2.0)));
      defaults.put("Button[Default+MouseOver].backgroundPainter", createPainter(painterClass, AbstractCustomButtonPainter.BACKGROUND_MOUSEOVER_DEFAULT, CustomPaintContext.createNineSquareScaleInstance(resizableInsets, new Dimension(104, 33), false, Double.POSITIVE_INFINITY, 2.0)));
      defaults.put("Button[Default+Focused+MouseOver].backgroundPainter", createPainter(painterClass, AbstractCustomButtonPainter.BACKGROUND_MOUSEOVER_DEFAULT_FOCUSED, CustomPaintContext.createNineSquareScaleInstance(resizableInsets, new Dimension(104, 33), false, Double.POSITIVE_INFINITY, 2.0)));
      defaults.put("Button[Default+Pressed].backgroundPainter", createPainter(painterClass, AbstractCustomButtonPainter.BACKGROUND_PRESSED_DEFAULT, CustomPaintContext.createNineSquareScaleInstance(resizableInsets, new Dimension(104, 33), false, Double.POSITIVE_INFINITY, 2.0)));
      defaults.put("Button[Default+Focused+Pressed].backgroundPainter", createPainter(painterClass, AbstractCustomButtonPainter.BACKGROUND_PRESSED_DEFAULT_FOCUSED, CustomPaintContext.createNineSquareScaleInstance(resizableInsets, new Dimension(104, 33), false, Double.POSITIVE_INFINITY, 2.0)));
      defaults.put("Button[Disabled].backgroundPainter", createPainter(painterClass, AbstractCustomButtonPainter.BACKGROUND_DISABLED, CustomPaintContext.createNineSquareScaleInstance(resizableInsets, new Dimension(104, 33), false, Double.POSITIVE_INFINITY, 2.0)));
      defaults.put("Button[Enabled].backgroundPainter", createPainter(painterClass, AbstractCustomButtonPainter.BACKGROUND_ENABLED, CustomPaintContext.createNineSquareScaleInstance(resizableInsets, new Dimension(104, 33), false, Double.POSITIVE_INFINITY, 2.0)));
      defaults.put("Button[Focused].backgroundPainter", createPainter(painterClass, AbstractCustomButtonPainter.BACKGROUND_FOCUSED, CustomPaintContext.createNineSquareScaleInstance(resizableInsets, new Dimension(104, 33), false, Double.POSITIVE_INFINITY, 2.0)));
      defaults.put("Button[MouseOver].backgroundPainter", createPainter(painterClass, AbstractCustomButtonPainter.BACKGROUND_MOUSEOVER, CustomPaintContext.createNineSquareScaleInstance(resizableInsets, new Dimension(104, 33), false, Double.POSITIVE_INFINITY, 2.0)));
      defaults.put("Button[Focused+MouseOver].backgroundPainter", createPainter(painterClass, AbstractCustomButtonPainter.BACKGROUND_MOUSEOVER_FOCUSED, CustomPaintContext.createNineSquareScaleInstance(resizableInsets, new Dimension(104, 33), false, Double.POSITIVE_INFINITY, 2.0)));
      defaults.put("Button[Pressed].backgroundPainter", createPainter(painterClass, AbstractCustomButtonPainter.BACKGROUND_PRESSED, CustomPaintContext.createNineSquareScaleInstance(resizableInsets, new Dimension(104, 33), false, Double.POSITIVE_INFINITY, 2.0)));
      defaults.put("Button[Focused+Pressed].backgroundPainter", createPainter(painterClass, AbstractCustomButtonPainter.BACKGROUND_PRESSED_FOCUSED, CustomPaintContext.createNineSquareScaleInstance(resizableInsets, new Dimension(104, 33), false, Double.POSITIVE_INFINITY, 2.0)));

      // The cache stores a copy, so later changes to this button's overrides, such as margins, do
      // not leak into the cache. The copy does include any overrides the button already had before
      // this call.
      UIDefaults copyOfDefaults = createDefaults();
      copyOfDefaults.putAll(defaults);
      defaultsCache.put(cacheKey, copyOfDefaults);
    }
    if (contentMargins != null) {
      defaults.put("Button.contentMargins", contentMargins);
    }

    button.putClientProperty("Nimbus.Overrides.InheritDefaults", !inheritDefaults);
    button.putClientProperty("Nimbus.Overrides", defaults);
  }

  /**
   * @see NimbusUtilities#setToggleButtonPainter(JToggleButton, Insets, Insets, Class, boolean)
   */
  public static void setToggleButtonPainter(JToggleButton button, Insets resizableInsets, Class<? extends AbstractCustomToggleButtonPainter> painterClass) {
    NimbusUtilities.setToggleButtonPainter(button, resizableInsets, painterClass, true);
  }

  /**
   * @see NimbusUtilities#setToggleButtonPainter(JToggleButton, Insets, Insets, Class, boolean)
   */
  public static void setToggleButtonPainter(JToggleButton button, Insets resizableInsets, Class<? extends AbstractCustomToggleButtonPainter> painterClass, boolean inheritDefaults) {
    setToggleButtonPainter(button, resizableInsets, null, painterClass, inheritDefaults);
  }

  /**
   * Sets a custom Nimbus {@link PaintContext} on the specified
   * {@link JToggleButton}'s <code>Nimbus.Overrides</code> {@link UIDefaults}.
   * If the passed in {@link JToggleButton} already has an existing
   * <code>Nimbus.Overrides</code> property set then this method will add the
   * passed in parameters to those existing ones.
   * 
   * @param button - The {@link JToggleButton} to put these properties on
   * @param resizableInsets - the {@link Insets} that are used for the
   *        {@link PaintContext} for the states in the painter class
   * @param contentMargins - the margins around the content; if <code>null</code>,
   *        no content margin is put
   * @param painterClass - the {@link Class} from which the appropriate painters
   *        are created using reflection
   * @param inheritDefaults - not used; <code>Nimbus.Overrides.InheritDefaults</code>
   *        is always set to <code>false</code>
   */
  public static void setToggleButtonPainter(JToggleButton button, Insets resizableInsets, Insets contentMargins, Class<? extends AbstractCustomToggleButtonPainter> painterClass, boolean inheritDefaults) {
    UIDefaults defaults = button.getClientProperty("Nimbus.Overrides") != null ? (UIDefaults)button.getClientProperty("Nimbus.Overrides") : createDefaults();

    // Shares the cache with setButtonPainter. Using the same painter class and insets for both
    // button kinds would return the other kind's keys.
    UIDefaultsCacheKey cacheKey = new UIDefaultsCacheKey(painterClass, resizableInsets);
    UIDefaults cachedDefaults = defaultsCache.get(cacheKey);
    if(cachedDefaults != null) {
      defaults.putAll(cachedDefaults);
    } else {
      // keys: <region>[<states>].backgroundPainter
      defaults.put("ToggleButton[Enabled].backgroundPainter", createPainter(painterClass, AbstractCustomToggleButtonPainter.BACKGROUND_ENABLED, CustomPaintContext.createNineSquareScaleInstance(resizableInsets, new Dimension(104, 33), false, Double.POSITIVE_INFINITY, 2.0)));
      defaults.put("ToggleButton[Disabled].backgroundPainter", createPainter(painterClass, AbstractCustomToggleButtonPainter.BACKGROUND_DISABLED, CustomPaintContext.createNineSquareScaleInstance(resizableInsets, new Dimension(104, 33), false, Double.POSITIVE_INFINITY, 2.0)));
      defaults.put("ToggleButton[Pressed].backgroundPainter", createPainter(painterClass, AbstractCustomToggleButtonPainter.BACKGROUND_PRESSED, CustomPaintContext.createNineSquareScaleInstance(resizableInsets, new Dimension(104, 33), false, Double.POSITIVE_INFINITY, 2.0)));
      // Selected states use a 72x24 base size, while unselected states use 104x33.
      defaults.put("ToggleButton[Selected].backgroundPainter", createPainter(painterClass, AbstractCustomToggleButtonPainter.BACKGROUND_SELECTED, CustomPaintContext.createNineSquareScaleInstance(resizableInsets, new Dimension(72, 24), false, Double.POSITIVE_INFINITY, 2.0)));
      defaults.put("ToggleButton[MouseOver].backgroundPainter", createPainter(painterClass, AbstractCustomToggleButtonPainter.BACKGROUND_MOUSEOVER, CustomPaintContext.createNineSquareScaleInstance(resizableInsets, new Dimension(104, 33), false, Double.POSITIVE_INFINITY, 2.0)));
      defaults.put("ToggleButton[Focused].backgroundPainter", createPainter(painterClass, AbstractCustomToggleButtonPainter.BACKGROUND_FOCUSED, CustomPaintContext.createNineSquareScaleInstance(resizableInsets, new Dimension(104, 33), false, Double.POSITIVE_INFINITY, 2.0)));
      defaults.put("ToggleButton[Focused+MouseOver].backgroundPainter", createPainter(painterClass, AbstractCustomToggleButtonPainter.BACKGROUND_MOUSEOVER_FOCUSED, CustomPaintContext.createNineSquareScaleInstance(resizableInsets, new Dimension(104, 33), false, Double.POSITIVE_INFINITY, 2.0)));
      defaults.put("ToggleButton[Focused+Pressed].backgroundPainter", createPainter(painterClass, AbstractCustomToggleButtonPainter.BACKGROUND_PRESSED_FOCUSED, CustomPaintContext.createNineSquareScaleInstance(resizableInsets, new Dimension(104, 33), false, Double.POSITIVE_INFINITY, 2.0)));
      defaults.put("ToggleButton[Focused+Selected].backgroundPainter", createPainter(painterClass, AbstractCustomToggleButtonPainter.BACKGROUND_SELECTED_FOCUSED, CustomPaintContext.createNineSquareScaleInstance(resizableInsets, new Dimension(72, 24), false, Double.POSITIVE_INFINITY, 2.0)));
      defaults.put("ToggleButton[Disabled+Selected].backgroundPainter", createPainter(painterClass, AbstractCustomToggleButtonPainter.BACKGROUND_DISABLED_SELECTED, CustomPaintContext.createNineSquareScaleInstance(resizableInsets, new Dimension(72, 24), false, Double.POSITIVE_INFINITY, 2.0)));
      defaults.put("ToggleButton[MouseOver+Selected].backgroundPainter", createPainter(painterClass, AbstractCustomToggleButtonPainter.BACKGROUND_MOUSEOVER_SELECTED, CustomPaintContext.createNineSquareScaleInstance(resizableInsets, new Dimension(72, 24), false, Double.POSITIVE_INFINITY, 2.0)));
      defaults.put("ToggleButton[Pressed+Selected].backgroundPainter", createPainter(painterClass, AbstractCustomToggleButtonPainter.BACKGROUND_PRESSED_SELECTED, CustomPaintContext.createNineSquareScaleInstance(resizableInsets, new Dimension(72, 24), false, Double.POSITIVE_INFINITY, 2.0)));
      defaults.put("ToggleButton[Focused+MouseOver+Selected].backgroundPainter", createPainter(painterClass, AbstractCustomToggleButtonPainter.BACKGROUND_MOUSEOVER_SELECTED_FOCUSED, CustomPaintContext.createNineSquareScaleInstance(resizableInsets, new Dimension(72, 24), false, Double.POSITIVE_INFINITY, 2.0)));
      defaults.put("ToggleButton[Focused+Pressed+Selected].backgroundPainter", createPainter(painterClass, AbstractCustomToggleButtonPainter.BACKGROUND_PRESSED_SELECTED_FOCUSED, CustomPaintContext.createNineSquareScaleInstance(resizableInsets, new Dimension(72, 24), false, Double.POSITIVE_INFINITY, 2.0)));

      UIDefaults copyOfDefaults = createDefaults();
      copyOfDefaults.putAll(defaults);
      defaultsCache.put(cacheKey, copyOfDefaults);
    }
    if (contentMargins != null) {
      defaults.put("ToggleButton.contentMargins", contentMargins);
    }

    // inheritDefaults is ignored here. Defaults inheritance is always left on.
    button.putClientProperty("Nimbus.Overrides.InheritDefaults", false);
    button.putClientProperty("Nimbus.Overrides", defaults);
  }

  /**
   * Sets the table header background painter as the enabled background painter
   * in the specified {@link JPanel}'s <code>Nimbus.Overrides</code>
   * {@link UIDefaults}. If the passed in {@link JPanel} already has an existing
   * <code>Nimbus.Overrides</code> property set then this method will add the
   * painter to those existing ones.
   * 
   * @param panel - The {@link JPanel} to put these properties on
   */
  public static void setTableHeaderPainter(JPanel panel) {
    UIDefaults defaults = panel.getClientProperty("Nimbus.Overrides") != null ? (UIDefaults)panel.getClientProperty("Nimbus.Overrides") : createDefaults();

    // Reuses the painter that is currently installed for the enabled table header renderer. If the
    // look and feel does not define that key, the value put is null.
    Object tableHeaderPainter = UIManager.getDefaults().get("TableHeader:\"TableHeader.renderer\"[Enabled].backgroundPainter");
    defaults.put("Panel[Enabled].backgroundPainter", tableHeaderPainter);

    panel.putClientProperty("Nimbus.Overrides.InheritDefaults", false);
    panel.putClientProperty("Nimbus.Overrides", defaults);
  }

  /**
   * Creates an instance of the component painter given by
   * <code>painterClass</code> via reflection.
   * 
   * @param painterClass Class object from which the painter is to be create
   * @param state The state for which the painter is needed
   * @param ctx Context with which the painter is to be initialized
   * @return A {@link Painter} instance with the state and paint context
   *         initialized; <code>null</code> if there was a problem with the
   *         reflection or if painterClass was <code>null</code>
   */
  public final static AbstractCustomRegionPainter createPainter(Class<? extends AbstractCustomRegionPainter> painterClass, int state, AbstractCustomRegionPainter.CustomPaintContext ctx) {
    try {
      // A constructor taking (int, CustomPaintContext) is required; private constructors are found
      // too. getDeclaredConstructor never returns null, so the else branch does not run.
      Constructor<? extends AbstractCustomRegionPainter> constructor = painterClass.getDeclaredConstructor(new Class[] { int.class, AbstractCustomRegionPainter.CustomPaintContext.class });
      if (constructor != null) {
        return constructor.newInstance(state, ctx);
      } else {
        throw new NullPointerException("Failed to find the constructor for the nimbus painter class: " + painterClass);
      }
    } catch (Exception e) {
    }
    return null;
  }

  /**
   * Creates a lazy instance of the component painter given by
   * <code>painterClass</code>.
   * 
   * @param painterClass Class object from which the painter is to be created
   * @param state The state for which the painter is needed
   * @param ctx Context with which the painter is to be initialized
   * @return A lazy painter instance with an initialized state and paint context.
   */
  public final static AbstractCustomRegionPainter.CustomLazyPainter createLazyPainter(Class<? extends AbstractCustomRegionPainter> painterClass, int state, AbstractCustomRegionPainter.CustomPaintContext ctx) {
    return new AbstractCustomRegionPainter.CustomLazyPainter(painterClass, state, ctx);
  }

  /**
   * Sets the <code>fillBackground</code> field of the given
   * {@link DefaultTreeCellRenderer} to the value of
   * <code>Tree.rendererFillBackground</code> looked up for the renderer's UI,
   * falling back to the field's current value.
   * 
   * @param renderer the renderer to update
   */
  public static void fixJTreeCellRendererBackgroundJava7(DefaultTreeCellRenderer renderer) {
    try {
      // The renderer's current field value is the fallback, so the field is unchanged when the UI
      // defines no Tree.rendererFillBackground.
      fillBackground.set(renderer, DefaultLookup.getBoolean(renderer, renderer.getUI(), "Tree.rendererFillBackground", fillBackground.getBoolean(renderer)));
    } catch (Exception e) {
      ALogger.getLogger(NimbusUtilities.class).error(null, e);
    }
  }

  /**
   * Cell editor that converts the entered text into the column class through
   * its String constructor and marks input that cannot be converted with a red
   * border.
   */
  public static final class CustomDefaultTableCellEditor extends javax.swing.DefaultCellEditor {

    /**
     * Each column class is built from the entered text through its public String constructor.
     */
    Class<?>[]     argTypes    = { String.class };
    java.lang.reflect.Constructor<?> constructor;
    Object         value;

    public CustomDefaultTableCellEditor() {
      this(new JTextField());
    }

    public CustomDefaultTableCellEditor(JTextField textField) {
      super(textField);
      this.getComponent().setName("Table.editor");
    }

    @SuppressWarnings("serial")
    public boolean stopCellEditing() {
      String s = (String)super.getCellEditorValue();
      // An empty entry is always accepted. The value becomes "" only for String columns; other
      // types keep the null set when editing started.
      if ("".equals(s)) {
        if (constructor.getDeclaringClass() == String.class) {
          value = s;
        }
        return super.stopCellEditing();
      }

      try {
        // If conversion fails, the field gets a red border and editing stays active, because
        // returning false keeps the editor open.
        value = constructor.newInstance(new Object[] { s });
      } catch (Exception e) {
        ((JComponent)getComponent()).setBorder(new javax.swing.border.LineBorder(Color.red));
        return false;
      }
      return super.stopCellEditing();

    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
      // Clears any value left from earlier edits and resets the border so an earlier red error
      // border is gone.
      this.value = null;
      ((JComponent)getComponent()).setBorder(BorderFactory.createCompoundBorder(new LineBorder(UIManager.getColor("nimbusFocus")), new LineBorder(UIManager.getColor("color.primary.2"))));
      try {
        Class<?> type = table.getColumnClass(column);
        // Object columns are edited as plain Strings.
        if (type == Object.class) {
          type = String.class;
        }
        constructor = type.getConstructor(argTypes);
      } catch (Exception e) {
        // Returns null when the column class has no public String constructor.
        return null;
      }
      return super.getTableCellEditorComponent(table, value, isSelected, row, column);
    }

    public Object getCellEditorValue() {
      return value;
    }

  }

}
