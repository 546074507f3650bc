/*
 * Holds Recognition, the immutable label and confidence pair that ImageClassifier returns for each
 * label.
 */
package cc.teltedor.rps;

public interface RecognitionTypes {
    class Recognition {

        private final String label;

        private final Float confidence;

        public Recognition(final String label, final Float confidence) {
            this.label = label;
            this.confidence = confidence;
        }

        public String getLabel() {
            return label;
        }

        public Float getConfidence() {
            return confidence;
        }

        /**
         * Either part may be null and is then left out. For example, label 2 with confidence 0.853
         * prints "2 (85.3%)", and trim drops the trailing space.
         */
        @Override
        public String toString() {
            String resultString = "";
            if (label != null) {
                resultString += label + " ";
            }

            if (confidence != null) {
                resultString += String.format("(%.1f%%) ", confidence * 100.0f);
            }

            return resultString.trim();
        }
    }
}
