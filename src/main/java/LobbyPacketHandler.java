/**
 * Decodes lobby events from the network stream, writes them into the shared Lobby.instance state
 * and then calls the matching Lobby callback. Every event first hands two leading bytes to
 * GameState.check and is dropped if that fails; the event type then fixes how many further bytes
 * or ints are read, and in what order. Per-player reads are sized by GameState.players.size(), so
 * that list must match the sender's player count or later fields misalign. Any exception while
 * reading or applying is caught and printed, and whatever was written before it stays in place.
 */
public final class LobbyPacketHandler
        implements Callback
{

    public LobbyPacketHandler()
    {
    }

    public final void handle(Event event)
    {
        try
        {
            // Both check bytes are consumed before the switch, so each branch starts reading at
            // the third byte of the payload.
            if(!GameState.check(event.data.readByte(), event.data.readByte()))
            {
                return;
            }
            switch(event.type)
            {
                case 62: // '>'
                {
                    // Full snapshot: one state byte, then six slot bytes per player in player
                    // order; with three players that is 1 + 18 bytes.
                    byte state = event.data.readByte();
                    Lobby.instance.state = state;
                    for(int player = 0; player < GameState.players.size(); player++)
                    {
                        for(int slot = 0; slot < 6; slot++)
                        {
                            Lobby.instance.slots[player][slot] = event.data.readByte();
                        }

                    }

                    Lobby.instance.onAllPlayersChanged();
                    return;
                }

                case 20: // '\024'
                {
                    byte state = event.data.readByte();
                    Lobby.instance.state = state;
                    Lobby.instance.onStateChanged(state);
                    return;
                }

                case 51: // '3'
                {
                    // One int per known player, read in player order.
                    int scores[] = new int[GameState.players.size()];
                    for(int j = 0; j < scores.length; j++)
                    {
                        scores[j] = event.data.readInt();
                    }

                    Lobby.instance.setScores(scores);
                    return;
                }

                case 21: // '\025'
                {
                    byte playerID = event.data.readByte();
                    // -1 is a sentinel that clears and deactivates the whole lobby instead of
                    // updating one player.
                    if(playerID == -1)
                    {
                        Lobby.instance.reset();
                        Lobby.instance.active = false;
                        return;
                    }
                    // Out-of-range IDs, or rows with fewer than six slots, leave the switch
                    // without reading the six slot bytes, so the rest of the payload is ignored.
                    if(playerID < 0 || playerID >= Lobby.instance.slots.length || Lobby.instance.slots[playerID].length < 6)
                    {
                        break;
                    }
                    if(playerID != -1)
                    {
                        for(int k = 0; k < 6; k++)
                        {
                            Lobby.instance.slots[playerID][k] = event.data.readByte();
                        }

                        Lobby.instance.onPlayerChanged(playerID);
                        return;
                    }
                    break;
                }

                case 65: // 'A'
                {
                    byte playerID = event.data.readByte();
                    byte unit = event.data.readByte();
                    byte oldSlot = event.data.readByte();
                    byte newSlot = event.data.readByte();
                    // Skipped when unit equals oldSlot or newSlot is not positive; otherwise, for
                    // example, player 1, unit 2, oldSlot 3, newSlot 5 sets slots[1][3] to 5 and
                    // reports unit 2 at slot 3.
                    if(unit == oldSlot || newSlot <= 0)
                    {
                        break;
                    }
                    if(playerID < 0 || playerID >= Lobby.instance.slots.length || oldSlot < 0 || oldSlot >= Lobby.instance.slots[playerID].length)
                    {
                        break;
                    }
                    Lobby.instance.slots[playerID][oldSlot] = newSlot;
                    Lobby.instance.onSlotMoved(playerID, unit, oldSlot);
                    return;
                }

                case 60: // '<'
                {
                    byte playerID = event.data.readByte();
                    byte unit = event.data.readByte();
                    // The position arrives as a 4-byte int, unlike the byte fields before it, and
                    // playerID gets no range check here.
                    int posID = event.data.readInt();
                    Lobby.instance.onUnitPlaced(playerID, unit, posID);
                    return;
                }

                case 49: // '1'
                {
                    // Accepted with no effect beyond the check bytes already read.
                    return;
                }

                case 37: // '%'
                {
                    // Exactly three summary bytes, stored before GameState.update runs.
                    byte summary[] = new byte[3];
                    for(int l = 0; l < 3; l++)
                    {
                        summary[l] = event.data.readByte();
                    }

                    Lobby.instance.setSummary(summary);
                    GameState.update();
                    return;
                }

                case 100: // 'd'
                {
                    // A single code byte is passed on unchanged.
                    byte value = event.data.readByte();
                    Lobby.instance.handleCode(value);
                    return;
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return;
    }

    /**
     * Shared instance slot; this class never assigns it.
     */
    public static LobbyPacketHandler instance;
}
