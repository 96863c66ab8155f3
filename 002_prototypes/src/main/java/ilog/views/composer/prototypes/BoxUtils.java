/*
 * Static helpers for building Swing forms out of Box containers: they add black labels in shared
 * plain or bold fonts, lay out mixed plain and bold text in one horizontal row, insert fixed
 * struts and glue, and set the alignment of a container's children. hbox and vbox create boxes
 * that report a left X alignment, so rows and columns nested inside a vertical box line up on the
 * left edge.
 */
package ilog.views.composer.prototypes;

import ilog.views.util.swing.SwingFactories;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;

// --------------------------------------------------------------
//
//   Class: BoxUtils
//
// --------------------------------------------------------------

public class BoxUtils
{

   /**
    * Both fonts keep the family and size of a default JLabel font and change only the style; they
    * are computed once, when the class loads.
    */
   public static final Font plainFont = deriveFont(new JLabel().getFont(),
                                                   Font.PLAIN);

   public static final Font boldFont = deriveFont(new JLabel().getFont(),
                                                  Font.BOLD);

   public static Font deriveFont(Font f,
                                 int style)
   {
      return new Font(f.getName(),
                      style,
                      f.getSize());
   }

   /**
    * The size is truncated to an int, so 12.7f gives a 12-point font; family and style are kept.
    */
   public static Font deriveFont(Font f,
                                 float size)
   {
      return new Font(f.getName(),
                      f.getStyle(),
                      (int) size);
   }

   public static void addLabel(Container container,
                               JLabel label)
   {
      label.setForeground(Color.black);
      label.setFont(plainFont);
      // Labels whose text begins with "W" get a one-pixel empty left border; any other text is
      // added without a border.
      if (label.getText().startsWith("W"))
         label.setBorder(BorderFactory.createEmptyBorder(0,
                                                         1,
                                                         0,
                                                         0));

      container.add(label);
   }

   public static void addBoldLabel(Container container,
                                   JLabel label)
   {
      label.setForeground(Color.black);
      label.setFont(boldFont);
      container.add(label);
   }

   public static void add(Container container,
                          String text)
   {
      addLabel(container,
               new JLabel(text));
   }

   public static void addBold(Container container,
                              String text)
   {
      addBoldLabel(container,
                   new JLabel(text));
   }

   /**
    * Builds a plain, bold, plain row and adds it as one child, so the three pieces stay on one
    * line inside a vertical container.
    */
   public static void add(Container container,
                          String text1,
                          String bold,
                          String text2)
   {
      Box h = hbox();
      add(h,
          text1);
      addBold(h,
              bold);
      add(h,
          text2);
      container.add(h);
   }

   /**
    * Same as the three-part row, with five pieces alternating plain and bold, starting and ending
    * with plain text.
    */
   public static void add(Container container,
                          String text1,
                          String bold1,
                          String text2,
                          String bold2,
                          String text3)
   {
      Box h = hbox();
      add(h,
          text1);
      addBold(h,
              bold1);
      add(h,
          text2);
      addBold(h,
              bold2);
      add(h,
          text3);
      container.add(h);
   }

   public static void vspace(Container container,
                             int n)
   {
      // Each unit is 5 pixels: n = 4 gives a 20-pixel strut, and n = 0 a zero-height one.
      container.add(Box.createVerticalStrut(n * 5));
   }

   public static void vspace(Container container)
   {
      vspace(container,
             4);
   }

   public static void hspace(Container container,
                             int n)
   {
      container.add(Box.createHorizontalStrut(n * 5));
   }

   public static void hspace(Container container)
   {
      hspace(container,
             4);
   }

   /**
    * Glue takes up spare space along the box axis, pushing the children added after it toward the
    * far end.
    */
   public static void glue(Container container)
   {
      container.add(Box.createGlue());
   }

   /**
    * Only JComponent children are changed; plain AWT components keep their alignment, and
    * components added later are not affected.
    */
   private static void alignX(Container container,
                              float x)
   {
      Component[] c = container.getComponents();
      for (int i = 0; i < c.length; i++) {
         if (c[i] instanceof JComponent)
            ((JComponent) c[i]).setAlignmentX(x);
      }
   }

   public static void alignLeft(Container container)
   {
      alignX(container,
             0.0f);
   }

   public static void alignCenter(Container container)
   {
      alignX(container,
             0.5f);
   }

   public static void alignRight(Container container)
   {
      alignX(container,
             1.0f);
   }

   private static void alignY(Container container,
                              float y)
   {
      Component[] c = container.getComponents();
      for (int i = 0; i < c.length; i++) {
         if (c[i] instanceof JComponent)
            ((JComponent) c[i]).setAlignmentY(y);
      }
   }

   public static void alignTop(Container container)
   {
      alignY(container,
             0.0f);
   }

   public static void alignCenterY(Container container)
   {
      alignY(container,
             0.5f);
   }

   public static void alignBottom(Container container)
   {
      alignY(container,
             1.0f);
   }

   public static Box hbox()
   {
      return box(SwingFactories.getBoxLayoutLineAxis());
   }

   public static Box vbox()
   {
      return box(SwingFactories.getBoxLayoutPageAxis());
   }

   public static Box box(int axis)
   {
      // The override fixes the X alignment at 0, so these boxes line up on the left inside a
      // page-axis parent whatever alignment their own contents use.
      return new Box(axis) {

         public float getAlignmentX() {
            return 0.0f;
         }
      };
   }

}
