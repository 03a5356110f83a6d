package regras;

/**
 * A player of the match: the name shown on the scoreboard and the points scored so far.
 */
public class Jogador {

	private String nome;
	private int pontos;

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getNome() {
		return this.nome;
	}

	public void setPontos(int pontos) {
		this.pontos = pontos;
	}

	public int getPontos() {
		return this.pontos;
	}

	/**
	 * Called by Mesa at the start of every match, so the score starts again at 0.
	 */
	public void iniciar() {
		this.setPontos(0);
	}
}
