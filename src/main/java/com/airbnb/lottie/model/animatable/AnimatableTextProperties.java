/*
 * Reads text styling from a JSON stream into four animatable values: fill color, stroke color,
 * stroke width and tracking. Factory.newInstance walks the outer object, hands the nested object
 * under key "a" to parseAnimatableTextProperties and skips every other key. The nested parser maps
 * "fc", "sc", "sw" and "t" to the four values through the color and float value factories. Both
 * parsers consume their whole object, so the reader is left just past it for the caller.
 */
package com.airbnb.lottie.model.animatable;

import android.util.JsonReader;

import com.airbnb.lottie.LottieComposition;

import java.io.IOException;

public class AnimatableTextProperties {

  /**
   * A field stays null when its key is absent from the nested object.
   */
  public final AnimatableColorValue color;
  public final AnimatableColorValue stroke;
  public final AnimatableFloatValue strokeWidth;
  public final AnimatableFloatValue tracking;

  AnimatableTextProperties(AnimatableColorValue color,
      AnimatableColorValue stroke,
      AnimatableFloatValue strokeWidth,
      AnimatableFloatValue tracking) {
    this.color = color;
    this.stroke = stroke;
    this.strokeWidth = strokeWidth;
    this.tracking = tracking;
  }
  public static final class Factory {

    private Factory() {
    }

    public static AnimatableTextProperties newInstance(JsonReader reader, LottieComposition composition)
        throws IOException {
      // Stays null unless key "a" appears; if "a" appears twice, the later object replaces the
      // earlier one.
      AnimatableTextProperties animatableTextProperties = null;

      reader.beginObject();
      while (reader.hasNext()) {
        switch (reader.nextName()) {
          case "a":
            animatableTextProperties = parseAnimatableTextProperties(reader, composition);
            break;
          default:
            reader.skipValue();
        }
      }
      reader.endObject();

      // With no "a" key the caller still gets an object, just with all four values null.
      if (animatableTextProperties == null) {
        animatableTextProperties = new AnimatableTextProperties(null, null, null, null);
      }

      return animatableTextProperties;
    }

    private static AnimatableTextProperties parseAnimatableTextProperties(JsonReader reader,
        LottieComposition composition) throws IOException {
      AnimatableColorValue color = null;
      AnimatableColorValue stroke = null;
      AnimatableFloatValue strokeWidth = null;
      AnimatableFloatValue tracking = null;

      reader.beginObject();
      while (reader.hasNext()) {
        // Unknown keys are skipped whole, so a new key in the JSON does not break parsing.
        switch (reader.nextName()) {
          case "fc":
            color = AnimatableColorValue.Factory.newInstance(reader, composition);
            break;
          case "sc":
            stroke = AnimatableColorValue.Factory.newInstance(reader, composition);
            break;
          case "sw":
            strokeWidth = AnimatableFloatValue.Factory.newInstance(reader, composition);
            break;
          case "t":
            tracking = AnimatableFloatValue.Factory.newInstance(reader, composition);
            break;
          default:
            reader.skipValue();
        }
      }
      reader.endObject();
      return new AnimatableTextProperties(color, stroke, strokeWidth, tracking);
    }
  }
}
