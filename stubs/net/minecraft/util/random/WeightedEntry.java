// Stand-in for Minecraft 1.21.1's net.minecraft.util.random.WeightedEntry, written for this project; not the game's code.
package net.minecraft.util.random;

public interface WeightedEntry {
    Weight getWeight();

    class IntrusiveBase implements WeightedEntry {
        private final Weight weight;

        public IntrusiveBase(int weight) {
            this.weight = Weight.of(weight);
        }

        @Override
        public Weight getWeight() {
            return weight;
        }
    }
}
