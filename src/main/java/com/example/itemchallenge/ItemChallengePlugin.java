/*
 * Plugin entry point that builds the managers, restores saved challenge state, registers the
 * listener and the challenge command, and starts the boss bar tasks. loadData runs before
 * startTasks, so the first update and the first periodic save already see the restored challenge.
 * On disable, the state is saved before the tasks are cancelled and the bar is hidden.
 */
package com.example.itemchallenge;

import com.example.itemchallenge.commands.ChallengeCommand;
import com.example.itemchallenge.listeners.ChallengeListener;

import org.bukkit.plugin.java.JavaPlugin;

public class ItemChallengePlugin extends JavaPlugin {

    private MessagesManager messagesManager;
    private ChallengeManager challengeManager;
    private BossBarManager bossBarManager;

    @Override
    public void onEnable() {
        // Writes the bundled config.yml only if none exists, so the getConfig reads in the
        // managers find the expected keys.
        saveDefaultConfig();

        // Initialiser les managers
        messagesManager = new MessagesManager(this);
        messagesManager.load();

        challengeManager = new ChallengeManager(this);
        bossBarManager   = new BossBarManager(this, challengeManager, messagesManager);

        // Charger les données sauvegardées
        challengeManager.loadData();

        // Enregistrer l'écouteur
        getServer().getPluginManager().registerEvents(
                new ChallengeListener(challengeManager, bossBarManager), this);

        // Enregistrer les commandes
        ChallengeCommand cmd = new ChallengeCommand(this, challengeManager, bossBarManager, messagesManager);
        // The command must be declared in plugin.yml; otherwise getCommand returns null here.
        getCommand("challenge").setExecutor(cmd);
        getCommand("challenge").setTabCompleter(cmd);

        // Démarrer les tâches de mise à jour
        bossBarManager.startTasks();

        getLogger().info("ItemChallenge active!");

        // Logged after loadData, so this reports a challenge restored from data.yml.
        if (challengeManager.isActive()) {
            getLogger().info("Challenge en cours : " + challengeManager.getItem().name() +
                    " | " + challengeManager.getCollected() + "/" + challengeManager.getGoal());
        }
    }

    @Override
    public void onDisable() {
        if (challengeManager != null) {
            // Null checks cover an onEnable that failed before the managers were created.
            challengeManager.saveData();
        }
        if (bossBarManager != null) {
            bossBarManager.shutdown();
        }
        getLogger().info("ItemChallenge desactive. Progression sauvegardee.");
    }

    public MessagesManager getMessagesManager() { return messagesManager; }
    public ChallengeManager getChallengeManager() { return challengeManager; }
    public BossBarManager getBossBarManager() { return bossBarManager; }
}
