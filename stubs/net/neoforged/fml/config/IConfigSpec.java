// Stand-in for FML's net.neoforged.fml.config.IConfigSpec (NeoForge 21.1), written for this project; not FML's code.
package net.neoforged.fml.config;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.UnmodifiableCommentedConfig;
import javax.annotation.Nullable;

/** What a config file must hold: checks and corrects a loaded file, then reads its values from it. */
public interface IConfigSpec {
    boolean isCorrect(UnmodifiableCommentedConfig config);

    void correct(CommentedConfig config);

    /** Binds the spec's values to the loaded file, or unbinds them with null. */
    void acceptConfig(@Nullable ILoadedConfig config);

    interface ILoadedConfig {
        CommentedConfig config();

        void save();
    }
}
