/*
 * Keeps a business card OCR result as an insertion-ordered map of fields, each carrying
 * per-character confidence flags, so that results from later frames can be folded in. Fields are
 * keyed by type name plus an ordinal, which lets repeated phones, emails and similar types sit
 * side by side. merge pairs fields that share a key with the other card, resolves each pair
 * through mergeFields, then adds the other card's unmatched fields and its line rectangles.
 */
package com.motorola.camera.detector;

import android.graphics.Rect;
import android.util.Log;

import com.mitavik.mobile.ocr4.layout.MocrBcrField;
import com.mitavik.mobile.ocr4.layout.MocrBcrFieldType;
import com.mitavik.mobile.ocr4.layout.MocrBusinessCard;
import com.mitavik.mobile.ocr4.layout.MocrCharacter;
import com.mitavik.mobile.ocr4.layout.MocrTextLine;
import com.motorola.camera.Util;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * This wraps a MocrBusinessCard object providing a merge method that can be used to
 * find the best fields to use across two MocrBusinessCard objects. This allows results across
 * two frames to be merged and improved
 */
public class MocrBusinessCardExt {
   public static final String TAG = MocrBusinessCardExt.class.getSimpleName();

   /**
    * Only these types get a rising ordinal on repeats; a second field of any other type reuses
    * ordinal 0 and replaces the first.
    */
   private static final EnumSet<MocrBcrFieldType> MULTIPLE_FIELDS = EnumSet.of(
         MocrBcrFieldType.Email, MocrBcrFieldType.Mobile, MocrBcrFieldType.Fax, MocrBcrFieldType.Phone, 
         MocrBcrFieldType.Address, MocrBcrFieldType.Web);
   
   public class MocrBcrFieldExt {
      public MocrBcrFieldType type;

      public String text; // Field contents

      /**
       * One flag per character of text, true where the OCR engine did not mark the character
       * uncertain.
       */
      public boolean[] confidence;
      
      public int ordinal = 0; //increment only if a field of this type would otherwise be duplicated

      public String getKey() {
         return type.name() + ordinal;
      }
   }
   
   /**
    * Key order follows first insertion, so toString lists fields in the order they were first
    * seen.
    */
   private Map<String, MocrBcrFieldExt> mFields = new LinkedHashMap<String, MocrBcrFieldExt>();

   private List<Rect> mFieldRects = new ArrayList<Rect>();

   /**
    * Counts only merges that returned true.
    */
   public int mTimesMerged;

   public MocrBusinessCardExt() {
      super();
   }

   public MocrBusinessCardExt(MocrBusinessCard card) {
      for (MocrBcrField field : card.getBcrFields()) {
         // Plain Text fields are dropped, so only typed fields are ever stored or merged.
         if (field.getType() != MocrBcrFieldType.Text) {
            importField(field);
         }
      }
   }

   public void importField(MocrBcrField field) {
      MocrBcrFieldExt newField = new MocrBcrFieldExt();
      newField.type = field.getType();
      // The confidence array is sized from the trimmed text and filled one entry per recognised
      // character, line by line.
      newField.text = field.getText().trim();
      newField.confidence = new boolean[newField.text.length()];
      int pos = 0;
      for (MocrTextLine line : field.getTextLines()) {
         mFieldRects.add(line.getRect());
         for (MocrCharacter character : line.getCharacters()) {
            newField.confidence[pos] = !character.isUncertain();
            pos++;
         }
      }
      //if its a type that can occur more than once and is encountered again
      //we need to increment the ordinal associated with this field
      if(MULTIPLE_FIELDS.contains(newField.type)) {
         // For example, a card holding Phone0 and Phone1 gives a third phone the key Phone2.
         while(mFields.containsKey(newField.getKey())) {
            newField.ordinal++;
         }
      }
      mFields.put(newField.getKey(), newField);
   }

   public List<MocrBcrFieldExt> getFields() {
      return new ArrayList<MocrBcrFieldExt>(mFields.values());
   }

   /**
    * Returns the live map, not a copy, so changes made through it change this card.
    */
   public Map<String, MocrBcrFieldExt> getFieldMap() {
      return mFields;
   }

   public List<Rect> getRects() {
      return mFieldRects;
   }

   public boolean merge(MocrBusinessCardExt card2) {
      boolean didMerge = false;
      if (card2 != null && !card2.getFields().isEmpty()) {
         // This is card2's own map, so the remove below takes matched fields out of card2 itself.
         Map<String, MocrBcrFieldExt> newFields = card2.getFieldMap();
         for (String key : mFields.keySet()) {
            if (newFields.containsKey(key)) {
               MocrBcrFieldExt field1 = mFields.get(key);
               MocrBcrFieldExt field2 = newFields.get(key);
               // Replacing the value of an existing key leaves the key order unchanged.
               mFields.put(key, mergeFields(field1, field2));
               newFields.remove(key);
            }
         }
         // Whatever is left in card2 has no match here and is appended unchanged.
         mFields.putAll(newFields);
         mFieldRects.addAll(card2.getRects());
         mTimesMerged++;
         didMerge = true;
      }
      return didMerge;
   }

   /**
    * A field with null or empty text gives way to the other field without any comparison.
    */
   private MocrBcrFieldExt mergeFields(MocrBcrFieldExt field1, MocrBcrFieldExt field2) {
      MocrBcrFieldExt result = null;
      if(field1 == null || field1.text == null || field1.text.isEmpty()) {
         result = field2;
      }
      else if(field2 == null || field2.text == null || field2.text.isEmpty()) {
         result = field1;
      }
      else {
         result = new MocrBcrFieldExt();
         //if the lengths of the strings don't match, just use the one that has the highest
         //percentage of confident characters
         if (field1.text.length() == field2.text.length()) {
            if(!field1.text.equals(field2.text)) {
               char[] text = new char[field1.text.length()];
               boolean[] confidence = new boolean[field1.text.length()];
               for (int i = 0; i < field1.text.length(); i++) {
                  // For example, "5SS" with flags [T,F,T] against "555" with flags [T,T,F] gives
                  // "55S" with flags [T,T,T]: each position where exactly one side is confident
                  // takes that side's character.
                  if (field1.confidence[i] != field2.confidence[i]) {
                     confidence[i] = true;
                     text[i] = field1.confidence[i] ? field1.text.charAt(i) : field2.text.charAt(i);
                  } else {
                     // When both sides agree on confidence, field1's character is kept, even if
                     // the two characters differ.
                     confidence[i] = field1.confidence[i];
                     text[i] = field1.text.charAt(i);
                  }
               }
               result.text = new String(text);
               result.confidence = confidence;
               result.type = field1.type;
               result.ordinal = field1.ordinal;
               if (Util.DEBUG) {
                  Log.d(TAG,
                        field1.getKey() + " [" + field1.text.replace("\n", " ") + "], " + field2.getKey() + "["
                              + field2.text.replace("\n", " ") + "]=>[" + result.text + "]");
               }
            } else {
               // Identical text is kept as field1 without changing any flags.
               result = field1;
            }
         } else {
            float field1conf = 0.0f, field2conf = 0.0f;
            for (boolean isConfident : field1.confidence) {
               field1conf += isConfident ? 1.0f : 0.0f;
            }
            for (boolean isConfident : field2.confidence) {
               field2conf += isConfident ? 1.0f : 0.0f;
            }
            // Each value becomes the fraction of confident characters; for example 3 of 4 gives
            // 0.75, which loses to 4 of 5 at 0.8.
            field1conf /= (float) field1.confidence.length;
            field2conf /= (float) field2.confidence.length;
            if (field1conf > field2conf) {
               result = field1;
            } else {
               // A tie also falls through to field2.
               result = field2;
            }
            if (Util.DEBUG) {
               Log.d(TAG,
                     field1.getKey() + " [" + field1.text.replace("\n", " ") + "], " + field2.getKey() + "["
                           + field2.text.replace("\n", " ") + "]=>[" + result.text + "]");
            }
         }
      }
      return result;
   }

   @Override
   public String toString() {
      // Produces one "type: text" line per field, joined by newlines.
      StringBuilder sb = new StringBuilder();
      for (MocrBcrFieldExt field : mFields.values()) {
         if (sb.length() > 0) {
            sb.append('\n');
         }
         sb.append(field.type);
         sb.append(": ");
         sb.append(field.text);
      }
      return sb.toString();
   }
}
